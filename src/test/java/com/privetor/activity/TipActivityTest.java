/*
 * Logs a user in, opens a car's detail page and waits until its texts show the car. The report
 * button must start TipActivity. There the second of four reasons is picked and sent, which must
 * start SubmitResultActivity. A second send from the same page must end in the toast saying the
 * car was already reported.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Reporting a listing from its detail page: a reason is picked and sent once; a second report of the car is turned down. */
@RunWith(AppTestRunner.class)
public class TipActivityTest {

    @Test
    public void aReportIsSentOnceACar() {
        login("13800000161");
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class).putExtra("id", "1005"));
        waitFor(() -> texts(detail).contains("RAV4"));
        detail.findViewById(R.id.tip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tip = next(detail);
        assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());

        TipActivity page = open(TipActivity.class, tip);
        ListView reasons = page.findViewById(R.id.list);
        waitFor(() -> reasons.getAdapter().getCount() == 4);
        // Picks the second reason by position; no row view is passed.
        reasons.performItemClick(null, 1, 1);
        page.findViewById(R.id.submit).performClick();
        waitFor(() -> {
            // next() returns null until the submit's response starts a page, so the poll checks
            // for null before reading the component.
            Intent done = next(page);
            return done != null && SubmitResultActivity.class.getName().equals(done.getComponent().getClassName());
        });

        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.submit).performClick();
        // The poll ends only when the latest toast is the already-reported text, so an earlier
        // toast does not satisfy it.
        waitFor(() -> "您已举报过该车源".equals(ShadowToast.getTextOfLatestToast()));
    }
}
