/*
 * Drives the accurate-pricing tab inside NaviActivity and checks the orders it makes and the pages
 * it opens for a phone number. The helpers log a user in, can save the last-used form under
 * AccurateAssessFragment.MAP_KEY, open the tab by its native route and pick the first grade in
 * each condition picker. Each test then presses the start button and follows the Intent that
 * ValuationPages.next returns into the pay page or the report. Confirmation dialogs are found by
 * their exact message text, which dialogSaying polls for with waitFor.
 */
package com.privetor.fragment.accuratedingjia;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.data.DataLoader;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accurate (paid) pricing: the order, its payment page, and the report once paid. */
@RunWith(AppTestRunner.class)
public class AccurateAssessFragmentTest {

    /**
     * Set by open to the activity that hosts the tab, so the test keeps a reference to the
     * activity it built.
     */
    private NaviActivity navi;

    /**
     * Logs the user in (as an SMS-code login leaves it), with the form they filled last time, and
     * opens the accurate-pricing tab by its route.
     */
    private Fragment openWithLastForm(String tel) {
        ValuationPages.login(tel);
        Map<String, String> form = new HashMap<>();
        // Each row becomes one form entry. Brand 1, series 101 and model 10101 nest inside each
        // other, and the registration month 2019-08 falls between the minimum and maximum years
        // 2018 and 2026. The month and the mileage "4" are the same inputs that the report test
        // passes to StubServer.evalPrice.
        String[][] values = {{"accurateBrandId", "1"}, {"accurateSeriesId", "101"}, {"accurateModelId", "10101"},
                {"accurateModelName", "2019款 1.5L 自动舒适版"}, {"accurateMinRegYear", "2018"}, {"accurateMaxRegYear", "2026"},
                {"accurateCity", "北京"}, {"accurateRegisterDate", "2019-08"}, {"accurateMilesStr", "4"}, {"accurateColor", "白色"},
                {"accurateTimes", "0次"}};
        for (String[] kv : values) {
            form.put(kv[0], kv[1]);
        }
        // The form is saved before open builds the activity, so it is already stored when the tab
        // is created.
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).saveMap(AccurateAssessFragment.MAP_KEY, form);
        return open();
    }

    /** Opens the accurate-pricing tab by its route. */
    private Fragment open() {
        navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
        // Starting the route only queues the navigation; the idle call runs it so the fragments
        // are attached before the search below.
        RouteBuilder.Companion.create(navi).url(Router.nativeScheme + "accurate_assess_price").start();
        shadowOf(Looper.getMainLooper()).idle();
        // The accurate page is a child of the fragment tagged QuickAssessFragment, so the search
        // runs through that fragment's child manager.
        for (Fragment f : navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment").getChildFragmentManager().getFragments()) {
            if (f instanceof AccurateAssessFragment) {
                return f;
            }
        }
        // Reached when none of the child fragments is an AccurateAssessFragment.
        throw new AssertionError("no accurate pricing page");
    }

    /** Rates the car's work state, interior and paint in their pickers: the first grade of each. */
    private static void rateCondition(Fragment page) {
        // Each of the three rows opens a popup picker, and the loop picks in every one in turn.
        for (int row : new int[]{R.id.ll_work, R.id.ll_trim, R.id.ll_paint}) {
            page.getView().findViewById(row).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The popup is read right after the click, and the looper is then idled so the
            // RecyclerView lays out its rows and getChildAt(0) has a view to click.
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) popup.findViewById(R.id.rv_selected_list)).getChildAt(0).performClick();
        }
        // Only the work-state label is checked. It shows the text of the first grade picked above.
        assertEquals("优", ((TextView) page.getView().findViewById(R.id.tv_work)).getText().toString());
    }

    /** The dialog showing the message, waited for. */
    private static Dialog dialogSaying(String message) {
        // A one-element array lets the lambda store the dialog it finds.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.isShowing() ? d.findViewById(R.id.message) : null;
                // Dialogs that are not showing or have no R.id.message view are skipped. If
                // several dialogs match, the last one wins, and once a dialog is found it is never
                // cleared.
                found[0] = text != null && message.equals(text.getText().toString()) ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void startingCreatesAnUnpaidOrderWhosePaymentCancelledLeavesItUnpaid() {
        Fragment page = openWithLastForm("13800000071");
        rateCondition(page);
        page.getView().findViewById(R.id.startButton).performClick();
        Intent pay = ValuationPages.next(AccurateDingJiaPayActivity.class);
        // The pay page receives the order's price as a string extra.
        assertEquals("19.9", pay.getStringExtra("price"));

        AccurateDingJiaPayActivity payPage = Robolectric.buildActivity(AccurateDingJiaPayActivity.class, pay).setup().get();
        // The 支付宝 row selects Alipay, also once WeChat is checked (as the pay page starts where it shows WeChat's row).
        CheckBox wx = payPage.findViewById(R.id.ck_wx);
        CheckBox ali = payPage.findViewById(R.id.ck_alipay);
        // WeChat is checked first, so the click on the Alipay row must both check Alipay and clear
        // WeChat.
        wx.setChecked(true);
        payPage.findViewById(R.id.ali_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
        payPage.findViewById(R.id.tv_pay).performClick();
        // The order gains an out_trade_no once the pay request has reached the server. Only after
        // that does the test check that the order is still unpaid.
        waitFor(() -> ValuationPages.orders("13800000071").get(0).has("out_trade_no"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ValuationPages.orders("13800000071").get(0).get("paid").getAsBoolean());
        assertFalse(payPage.isFinishing());
        // No report is started while the order is unpaid.
        assertNull(ValuationPages.started(AccuratePriceActivity.class));
    }

    /** A first start with no form saved yet, in the city the location found: the model is asked for. */
    @Test
    public void startingTheFirstFormAsksForTheModel() {
        ValuationPages.login("13800000073");
        // Only a start city is saved, with no form, so the model is still empty when start is
        // pressed.
        DataLoader.getInstance(RuntimeEnvironment.getApplication()).saveInitCity("北京");
        Fragment page = open();
        page.getView().findViewById(R.id.startButton).performClick();
        assertEquals("请选择车辆型号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameCarAgainOffersToPayItsOpenOrderAndOncePaidOpensTheReport() throws Exception {
        Fragment page = openWithLastForm("13800000072");
        rateCondition(page);
        page.getView().findViewById(R.id.startButton).performClick();
        // The first start creates the order and opens the pay page. The test then reads that order
        // back from the server.
        ValuationPages.next(AccurateDingJiaPayActivity.class);
        JsonObject order = ValuationPages.orders("13800000072").get(0);

        // A second start for the same car shows a dialog instead of opening the pay page directly.
        // Its yes button opens the pay page with the existing order_id, and the order count stays
        // at 1.
        page.getView().findViewById(R.id.startButton).performClick();
        dialogSaying("您有一条该车辆的未支付订单，支付成功后可查看报告").findViewById(R.id.yes).performClick();
        Intent pay = ValuationPages.next(AccurateDingJiaPayActivity.class);
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("order_id"));
        assertEquals(1, ValuationPages.orders("13800000072").size());

        // Marking the order paid changes what the next start shows: another dialog, whose yes
        // button opens the report.
        ValuationPages.paid("13800000072", order.get("order_id").getAsString());
        page.getView().findViewById(R.id.startButton).performClick();
        dialogSaying("您已支付过该车辆，可以免支付查看报告").findViewById(R.id.yes).performClick();
        AccuratePriceActivity report = Robolectric.buildActivity(AccuratePriceActivity.class,
                ValuationPages.next(AccuratePriceActivity.class)).setup().get();
        TextView[] c2b = new TextView[1];
        // The price text fills in after the report's request returns, so the test waits until
        // price1 is non-empty.
        ValuationPages.await(() -> (c2b[0] = report.findViewById(R.id.price1)) != null && c2b[0].getText().length() > 0);
        double value = StubServer.evalPrice(12.09, "2019-08", 4, 1);
        // The shown price is 90% of the evaluated value, rounded to two decimals. For example, a
        // value of 10.00 would show as "9.00万元". Locale.ROOT keeps the decimal point as '.'.
        assertEquals(String.format(Locale.ROOT, "%.2f万元", StubServer.round2(value * 0.9)), c2b[0].getText().toString());
        assertFalse(((TextView) report.findViewById(R.id.work1)).getText().toString().contains("null"));
    }
}
