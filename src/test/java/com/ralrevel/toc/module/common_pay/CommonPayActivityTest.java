/*
 * Drives the pay page of a maintenance query order against the stub server. Each test logs in a
 * phone number and creates an order through newOrder, using the server's order-create call with a
 * fixed VIN. It then opens CommonPayActivity on that order through open and taps the pay row.
 * Outcomes are checked through toasts, whether the page finishes, its result code and the paid
 * flag of the user's orders on the stub server. waitFor polls until its condition holds, so each
 * wait replaces a fixed delay for asynchronous server replies.
 */
package com.ralrevel.toc.module.common_pay;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.markPaid;
import static com.privetor.activity.QueryJobs.orders;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.toast;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.CheckBox;
import android.os.Looper;
import java.time.Duration;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.stub.server.StubServer;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The common pay page of a query order; Alipay answers unpaid until the order is paid. */
@RunWith(AppTestRunner.class)
public class CommonPayActivityTest {

    @Test
    public void anUnpaidOrderFailsToPayAndAPaidOneClosesThePageWithOk() throws Exception {
        StubServer.User user = login("13800000035");
        JsonObject order = newOrder();
        CommonPayActivity pay = open(order);
        // The price label is taken from the "price" extra passed by open, so it matches the
        // created order's price of 29.9.
        assertEquals("¥29.9", text(pay, R.id.price));
        assertEquals("确认支付  ¥29.9", text(pay, R.id.tv_pay));

        // The first try happens before markPaid, so the stub still answers unpaid and the page
        // shows the failure toast instead of finishing.
        click(pay, R.id.ll_pay);
        waitFor(() -> "支付失败".equals(toast()));
        assertFalse(pay.isFinishing());
        // Index 0 is the only order this user has so far, the one created above.
        assertFalse(orders(user).get(0).get("paid").getAsBoolean());

        // Paid at Alipay (only a test may say so): the next try finds it paid.
        markPaid(user, order.get("order_id").getAsString());
        // Clearing the toast state and advancing the main looper by a second lets any delayed work
        // from the failed try run before the second tap.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(pay, R.id.ll_pay);
        waitFor(pay::isFinishing);
        // RESULT_OK is what the caller of the pay page receives once payment is confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void couponsChangeWhatTheOrderCosts() {
        StubServer.User user = login("13800000135");
        // No coupon yet: the page offers the query's coupon package, whose price is added and one coupon taken off.
        CommonPayActivity pay = open(newOrder());
        // The coupon-package row only becomes visible after the page has loaded what coupons the
        // user has, so the test waits before checking the box.
        waitFor(() -> pay.findViewById(R.id.ll_buy_coupon).getVisibility() == View.VISIBLE);
        ((CheckBox) pay.findViewById(R.id.ck_buy_coupon)).setChecked(true);
        // Worked number: 29.9 plus the package price minus one coupon gives 34.8, so buying the
        // package raises this order by 4.9 net.
        assertEquals("确认支付  ¥34.8", text(pay, R.id.tv_pay));

        // A free coupon of the query (from a coupon activity) is chosen at once and pays the whole order.
        assertTrue(ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "Coupon_activity/receive_coupon",
                Collections.singletonMap("activity_id", "1")).toBlocking().first().get("status").getAsBoolean());
        // This second order is created after the free coupon is received, so only it gets the
        // coupon chosen automatically.
        JsonObject order = newOrder();
        CommonPayActivity free = open(order);
        waitFor(() -> "维保查询免费券".equals(text(free, R.id.tv_coupon)));
        // The button drops its amount because the free coupon covers the whole price.
        assertEquals("确认支付", text(free, R.id.tv_pay));
        click(free, R.id.ll_pay);
        waitFor(free::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(free).getResultCode());
        // Orders are indexed by creation: index 1 is the free-coupon order, now paid, and index 0
        // is the first order, left unpaid with the package box checked.
        assertTrue(orders(user).get(1).get("paid").getAsBoolean());
        assertFalse(orders(user).get(0).get("paid").getAsBoolean());
    }

    @Test
    public void leavingUnpaidAsksFirstAndKeepsTheOrderForLater() {
        StubServer.User user = login("13800000235");
        JsonObject order = newOrder();
        CommonPayActivity pay = open(order);
        // Backing out of an unpaid order raises a confirm dialog instead of closing the page
        // straight away.
        pay.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("点击确定，您可稍后在[个人中心-维保查询订单]继续支付未完成的订单",
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        assertFalse(pay.isFinishing());
        ask.findViewById(R.id.yes).performClick();
        // The finish triggered by the yes button only takes effect once queued main-thread work
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        // Confirming leaves the order unpaid on the server, so it can be paid later from the order
        // list.
        assertFalse(orders(user).get(0).get("paid").getAsBoolean());
    }

    /**
     * Blocks on the first reply of the create call and returns its "data" object, whose "order_id"
     * and "price" open reads.
     */
    private static JsonObject newOrder() {
        return ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/mtnc_order_create",
                Collections.singletonMap("vin", "LSVAM4187C2184352")).toBlocking().first().getAsJsonObject("data");
    }

    /** The pay page as the maintenance query opens it for an order. */
    private static CommonPayActivity open(JsonObject order) {
        // The pay page reads the extras "orderId", "price" and "vin"; the price is passed as the
        // server's string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayActivity.class)
                .putExtra("orderId", order.get("order_id").getAsString()).putExtra("price", order.get("price").getAsString())
                .putExtra("vin", "LSVAM4187C2184352");
        // setup drives the activity through create, start and resume, so its views and first
        // requests are live when returned.
        return Robolectric.buildActivity(CommonPayActivity.class, intent).setup().get();
    }
}
