package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: booking the help-buy service for a wanted car in a city; the same booking twice is turned down. */
@RunWith(AppTestRunner.class)
public class BookingCarActivityTest {

    /** Taps a view of the form (its taps are debounced until the main thread runs again). */
    private static void tap(BookingCarActivity form, int view) {
        form.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the form and hands back what the picker it opened returns. */
    private static void pick(BookingCarActivity form, int row, Intent result) {
        tap(form, row);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void aBookingIsTakenOnceForTheSameCarAndCity() {
        login("13800000192");
        BookingCarActivity form = open(BookingCarActivity.class, new Intent(app(), BookingCarActivity.class));
        pick(form, R.id.lin_city, new Intent().putExtra("cityName", "广州"));
        pick(form, R.id.lin_car, new Intent().putExtra("noLimit", "卡罗拉").putExtra("brandId", 2).putExtra("brandName", "丰田")
                .putExtra("seriesId", 201).putExtra("series_name", "卡罗拉"));

        tap(form, R.id.submit);
        waitFor(() -> "预约成功，顾问会尽快联系您".equals(ShadowToast.getTextOfLatestToast()),
                () -> ShadowToast.getTextOfLatestToast() + " / " + texts(form));
        tap(form, R.id.submit);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String said = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains("该预约已经提交过了"));
        assertEquals(false, form.isFinishing());
    }
}
