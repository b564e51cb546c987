package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Booking the help-buy service for a wanted car in a city; the same booking twice is turned down. The VIP help-buy
 * form sends its choices by their labels.
 */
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
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String said = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(said, said.contains("该预约已经提交过了"));
        assertEquals(false, form.isFinishing());
    }

    /** A tap into the help-buy form's typed mileage range clears the mileage preset and leaves the field focused, to type in. */
    @Test
    public void theTypedMileageFieldKeepsTheFocusItIsGiven() {
        BookCarActivity form = open(BookCarActivity.class, new Intent(app(), BookCarActivity.class)
                .putExtra("bookCarActivityType", 0).putExtra("last_class_name", "HomeFragment"));
        EditText min = form.findViewById(R.id.ev_mile1);
        min.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, ((com.privetor.component.RadioGroup) form.findViewById(R.id.rg_mile)).getCheckedRadioButtonId());
        assertTrue(min.hasFocus());
    }

    @Test
    public void theHelpBuyFormSendsTheStandardAndMakerByTheirLabels() {
        login("13800000193");
        BookCarActivity form = open(BookCarActivity.class, new Intent(app(), BookCarActivity.class)
                .putExtra("bookCarActivityType", 0).putExtra("last_class_name", "HomeFragment"));
        form.findViewById(R.id.rb_standard2).performClick();
        form.findViewById(R.id.rb_made2).performClick();
        ((EditText) form.findViewById(R.id.txt_phone)).setText("13800000193");
        form.findViewById(R.id.text_submit).performClick();
        waitFor(() -> "提交成功，稍后请注意您的来电".equals(ShadowToast.getTextOfLatestToast()),
                () -> ShadowToast.getTextOfLatestToast() + " / " + texts(form));
        String sent = StubServer.userByTel("13800000193", false).list("bookings").get(0).get("buy_condition").getAsString();
        assertTrue(sent, sent.contains("排放标准：国五") && sent.contains("产地：进口"));
    }
}
