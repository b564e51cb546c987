/*
 * Tests the sale-rate history list and the form that adds a record, against the test server, for
 * the user that logIn prepares before each test. One test reaches the history from the home page,
 * fills the form by answering its pickers, submits it, and then hands the form's result back so
 * the history reloads. Two tests seed records by calling the server's save URL directly, then use
 * edit mode's select-all and delete. The last test checks which mileage and price values make
 * submit clickable. Waits poll the screens' loading flags and dialogs, because replies arrive
 * after the calls return.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import com.privetor.data.ModelInfo;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The sale-rate calculator, opened from the home page: a record added on the form is listed with its computed rate. */
@RunWith(AppTestRunner.class)
public class SaleRateHistoryActivityTest {

    /**
     * Logs the user in on the app and on the running server; the server's classes are reached
     * through JUnit's class loader, since a sandbox reused from another test may hold a copy.
     */
    @Before
    public void logIn() throws Exception {
        // The app reads this stored username as the logged-in user; it matches the phone number
        // the server user is created with below.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "username", "13900000024");
        // The server is reached through reflection because the loaded class and the StubServer
        // compiled into this test can be different classes; a direct call would reach the wrong
        // copy.
        Class<?> server = Test.class.getClassLoader().loadClass(StubServer.class.getName());
        Object user = server.getMethod("userByTel", String.class, boolean.class).invoke(null, "13900000024", true);
        user.getClass().getField("loggedIn").setBoolean(user, true);
    }

    /** Taps a row (its touch listener opens the picker) and answers the picker with data. */
    private static void pick(AddSaleRateActivity form, int row, Intent data) {
        // Only an ACTION_UP at (0,0) is sent, because the row answers a touch event; performClick
        // would not reach its touch listener.
        form.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The picker is started for a result, and answering its own intent keeps the request code
        // the form expects.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    private static AddSaleRateActivity fillForm(Intent intent, String mile, String price) {
        AddSaleRateActivity form = Robolectric.buildActivity(AddSaleRateActivity.class, intent).setup().get();
        ModelInfo model = new ModelInfo();
        model.setId(10101);
        model.setName("2019款 1.5L 自动舒适版");
        // The registration range 2019 to 2020 set here contains the date picked below, 2019-06.
        model.setMinRegYear(2019);
        model.setMaxRegYear(2020);
        // The model, brand 1 and series 101 come back together, as the model picker would return
        // them.
        pick(form, R.id.layout_model, new Intent().putExtra("modelInfo", model).putExtra("brandId", 1).putExtra("seriesId", 101));
        pick(form, R.id.layout_root, new Intent().putExtra("cityName", "北京"));
        pick(form, R.id.layout_reg_date, new Intent().putExtra("date", "2019-06"));
        ((EditText) form.findViewById(R.id.ed_mile)).setText(mile);
        ((EditText) form.findViewById(R.id.ed_pre_price)).setText(price);
        return form;
    }

    /** The home page's 成交率 button (among the buy-car checks) opens the history. */
    private static Intent fromHome() {
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)).setup().get();
        View[] item = new View[1];
        // The found view is stored in a one-element array because a lambda cannot assign a local
        // variable; the wait repeats until the home list shows a text starting with 成交率.
        waitFor(() -> (item[0] = Screens.text(navi.findViewById(R.id.buy_car_list), "成交率")) != null);
        // The climb stops at the RecyclerView's direct child, the item view itself, which is the
        // view that gets clicked, rather than the nested label.
        while (!(item[0].getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            item[0] = (View) item[0].getParent();
        }
        item[0].performClick();
        // Screens.next skips any other screens that start-up launched in the meantime.
        return Screens.next(SaleRateHistoryActivity.class);
    }

    @Test
    public void aRecordAddedOnTheFormIsListedWithItsSaleRate() {
        SaleRateHistoryActivity history = Robolectric.buildActivity(SaleRateHistoryActivity.class, fromHome()).setup().get();
        waitFor(() -> !history.loading);
        history.findViewById(R.id.add_sale_rate_button).performClick();
        // The form is started for a result; its intent is kept so the result can be delivered back
        // to the history later.
        Intent formIntent = shadowOf(history).getNextStartedActivityForResult().intent;

        AddSaleRateActivity form = fillForm(formIntent, "3.5", "8");
        View submit = form.findViewById(R.id.btn_submit);
        // Mileage 3.5 and price 8 are both inside the allowed ranges, so submit is already
        // clickable.
        assertTrue(submit.isClickable());
        submit.performClick();
        // The loading dialog closes once the server's reply has been handled, which is when the
        // toast and the result are set.
        waitFor(() -> !form.loadingDialog.isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.matches("成交率\\d+%"));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form's result is delivered to the history by hand; null data is enough for the
        // history to reload its list.
        shadowOf(history).receiveResult(formIntent, Activity.RESULT_OK, null);
        waitFor(() -> !history.loading);
        ListView list = history.findViewById(R.id.sale_rate_list);
        // Two rows are expected, and the new record is read at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2019款 1.5L 自动舒适版", ((TextView) row.findViewById(R.id.tv_model)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_sale_rate)).getText().toString().matches("30天内成交率\\d+%"));
    }

    /** In edit mode select-all ticks every record; delete sends the records' ids. */
    @Test
    public void selectAllThenDeleteEmptiesTheList() throws Exception {
        // Two records with prices 8 and 9 are stored straight through the server's save URL;
        // opening and closing the stream is enough to send the request.
        for (String price : new String[]{"8", "9"}) {
            new URL(System.getProperty("privetor.server") + "/app/SaleRate/saveSaleRate?tel=13900000024"
                    + "&model=10101&city=1&reg_date=2019-06&mile=3&pre_price=" + price).openStream().close();
        }
        SaleRateHistoryActivity history = Robolectric.buildActivity(SaleRateHistoryActivity.class).setup().get();
        waitFor(() -> !history.loading);
        ListView list = history.findViewById(R.id.sale_rate_list);
        // The check uses "at least" so that records already stored for this user are allowed.
        assertTrue(list.getAdapter().getCount() >= 3);
        // extra_button switches the list into edit mode, which select_all_button and action_button
        // (delete) need.
        history.findViewById(R.id.extra_button).performClick();
        history.findViewById(R.id.select_all_button).performClick();
        history.findViewById(R.id.action_button).performClick();
        // The success toast comes first, then the list reloads, so the two waits run in that order
        // before the empty count is checked.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !history.loading);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A second press of select-all resets the ticks, so delete then asks for a pick and keeps the records. */
    @Test
    public void selectAllPressedTwiceThenDeleteKeepsTheRecords() throws Exception {
        // One record is seeded, enough for select-all to have something to tick.
        new URL(System.getProperty("privetor.server") + "/app/SaleRate/saveSaleRate?tel=13900000024"
                + "&model=10101&city=1&reg_date=2019-06&mile=3&pre_price=7").openStream().close();
        SaleRateHistoryActivity history = Robolectric.buildActivity(SaleRateHistoryActivity.class).setup().get();
        waitFor(() -> !history.loading);
        ListView list = history.findViewById(R.id.sale_rate_list);
        assertTrue(list.getAdapter().getCount() >= 2);
        history.findViewById(R.id.extra_button).performClick();
        history.findViewById(R.id.select_all_button).performClick();
        history.findViewById(R.id.select_all_button).performClick();
        history.findViewById(R.id.action_button).performClick();
        // The toast is checked at once with no wait, and the dialog stays hidden, so the empty
        // selection is refused before any request is sent.
        assertEquals("请选择至少一项删除", ShadowToast.getTextOfLatestToast());
        assertFalse(history.loadingDialog.isShowing());
    }

    /** Submit needs a mileage strictly between 0 and 100 (10k km) and a price above 0. */
    @Test
    public void theFormRejectsMileagesOutOfRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSaleRateActivity.class);
        // A mileage of 100 is the excluded upper bound, so submit stays unclickable.
        AddSaleRateActivity form = fillForm(intent, "100", "8");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
        EditText mile = form.findViewById(R.id.ed_mile);
        EditText price = form.findViewById(R.id.ed_pre_price);
        // A mileage of 0 is the excluded lower bound.
        mile.setText("0");
        price.setText("8");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
        // The decimal mileage 12.5 lies inside the range and is accepted.
        mile.setText("12.5");
        price.setText("8");
        assertTrue(form.findViewById(R.id.btn_submit).isClickable());
        // A price of 0 makes submit unclickable again, even with a valid mileage.
        price.setText("0");
        assertFalse(form.findViewById(R.id.btn_submit).isClickable());
    }
}
