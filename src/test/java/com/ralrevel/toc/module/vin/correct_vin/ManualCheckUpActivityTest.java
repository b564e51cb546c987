/*
 * Opens the manual check-up route and submits with no photos, expecting a toast that asks for the
 * driving licence and no start of the calibration payment screen.
 */
package com.ralrevel.toc.module.vin.correct_vin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The manual VIN check-up page, opened by its route, asks for the photos before it orders. */
@RunWith(AppTestRunner.class)
public class ManualCheckUpActivityTest {

    @Test
    public void submittingWithoutPhotosAsksForTheDrivingLicenceAndOrdersNothing() {
        ManualCheckUpActivity page = ValuationPages.openRoute("manual_check", ManualCheckUpActivity.class);

        page.findViewById(R.id.tv_commit).performClick();
        // The toast is shown through work posted to the main looper, so the looper is idled before
        // the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast());
        // A null result means the payment screen was never started.
        assertNull(ValuationPages.started(com.ralrevel.toc.module.vin.VinCalibrationPayActivity.class));
    }
}
