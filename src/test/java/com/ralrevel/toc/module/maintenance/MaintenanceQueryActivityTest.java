/*
 * Tests the maintenance-record query and related pages against the stub server through the
 * QueryJobs helpers. The first two tests open the query by route and accept its dialog. They then
 * type VINs and check either the server's tip, the unpaid order and the pay page, or the refusals
 * that stop an order. The third selects the vehicle-history tab of the valuation page and checks
 * that a typed VIN is read by the server. The last two reach the older maintenance page through a
 * coupon gift pack: pageCalls invokes a web page's JavaScript bridge method by reflection, and
 * giftPackMaintenancePage chains the coupon and success pages to it.
 */
package com.ralrevel.toc.module.maintenance;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.orders;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.started;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.toast;
import static com.privetor.activity.QueryJobs.type;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.time.Duration;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.PayActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.webview.ReceiveCouponActivity;
import com.privetor.activity.webview.ReceiveCouponSuccessActivity;
import com.privetor.data.DataLoader;
import com.privetor.fragment.CarHistoryAssessFragment;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The maintenance-record query, from its route to the pay page of a new unpaid order; the vehicle-history VIN check;
 * the older maintenance page of the coupon gift pack and its pay page.
 */
@RunWith(AppTestRunner.class)
public class MaintenanceQueryActivityTest {

    @Test
    public void aSupportedVinMakesAnUnpaidOrderAndOpensThePayPage() {
        StubServer.User user = login("13800000027");
        MaintenanceQueryActivity screen = route("buyer_mta_query", MaintenanceQueryActivity.class);
        // agree accepts the dialog tagged MAINTEN_DIALOG before any typing.
        agree(screen, "MAINTEN_DIALOG");

        screen.findViewById(R.id.et_vin).requestFocus();
        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        // While the server checks the VIN the tip reads as a query in progress, and the test waits
        // until that changes.
        waitFor(() -> !text(screen, R.id.tv_tip).startsWith("正在查询"));
        // The field shows the 17 characters in groups of 4, 4, 4 and 5, while the stored order
        // keeps them unspaced.
        assertEquals("LSVA M418 7C21 84352", text(screen, R.id.et_vin));
        click(screen, R.id.query_submit);

        Intent pay = waitForStart(screen, CommonPayActivity.class);
        // orders reads the user's record on the stub server, and its first entry is the order this
        // submit created.
        JsonObject order = orders(user).get(0);
        assertEquals("mtnc", order.get("type").getAsString());
        assertEquals("LSVAM4187C2184352", order.get("vin").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // The pay page gets the same order id and price that the server stored.
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals(order.get("price").getAsString(), pay.getStringExtra("price"));
    }

    @Test
    public void theServersVerdictOnTheVinGovernsSubmitting() {
        login("13800000127");
        MaintenanceQueryActivity screen = route("buyer_mta_query", MaintenanceQueryActivity.class);
        agree(screen, "MAINTEN_DIALOG");
        // A make the server keeps no records of: submit repeats the reason and makes no order.
        type(screen, R.id.et_vin, "WBA3A5C51CF256789");
        waitFor(() -> text(screen, R.id.tv_tip).equals("该品牌暂不支持查询"));
        click(screen, R.id.query_submit);
        // Submitting while the tip holds the refusal repeats that refusal as a toast.
        assertEquals("该品牌暂不支持查询", toast());

        // A make whose records need the engine number: asked for before any order.
        type(screen, R.id.et_vin, "LVGBE40K08G123456");
        waitFor(() -> text(screen, R.id.tv_tip).equals("丰田卡罗拉，支持查询"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_engine).getVisibility());
        // One second of main-looper time passes before submit, so delayed work queued by typing
        // runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(screen, R.id.query_submit);
        assertEquals("请输入发动机号", toast());
        // No pay page was started, so no order went ahead without the engine number.
        assertFalse(started(screen, CommonPayActivity.class));
    }

    @Test
    public void theValuationTabsVehicleHistoryPageHasTheServerReadTheVin() {
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NaviActivity.class).putExtra("fragment", "QuickAssessFragment")).setup().get();
        // The valuation tab's fragment is found by the tag it was added with.
        Fragment assess = navi.getSupportFragmentManager().findFragmentByTag("QuickAssessFragment");
        ((TabLayout) assess.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // Keeps the view of the vehicle-history child fragment. page stays null if no such
        // fragment is found.
        for (Fragment f : assess.getChildFragmentManager().getFragments()) {
            page = f instanceof CarHistoryAssessFragment ? f.getView() : page;
        }
        // Its fields hand their hints over on focus.
        page.findViewById(R.id.vin_et).requestFocus();
        page.findViewById(R.id.xslicheng).requestFocus();
        page.findViewById(R.id.vin_et).requestFocus();
        ((EditText) page.findViewById(R.id.vin_et)).setText("LSVAM4187C2184352");
        TextView status = page.findViewById(R.id.licence_message_tv);
        // The server's verdict on the VIN appears in the status text under the field.
        waitFor(() -> status.getText().toString().equals("大众朗逸，支持查询"));
    }

    /** Calls the named JavaScript bridge of the screen's web page, as the page's button does. */
    private static void pageCalls(android.app.Activity screen, String bridge, String method, String... args) throws Exception {
        // Fetches the object the activity registered on its WebView under that bridge name, as the
        // shadow keeps it.
        Object js = shadowOf((WebView) screen.findViewById(R.id.webview)).getJavascriptInterface(bridge);
        // Every argument is a String, so the method is looked up with one String parameter for
        // each argument.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = js.getClass().getMethod(method, types);
        // setAccessible allows invoking a public method declared on a bridge class that is not
        // itself public.
        m.setAccessible(true);
        m.invoke(js, (Object[]) args);
        // Idling runs whatever the bridge posted to the main thread, such as starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The older maintenance page, opened by the maintenance button of the gift pack's success page (after taking its coupons). */
    private static com.privetor.activity.MaintenanceQueryActivity giftPackMaintenancePage(String tel) throws Exception {
        login(tel);
        // The success page URL is built from the configured server address, then passed encoded as
        // the route's success_url.
        String page = DataLoader.getServerURL() + "/h5pages/coupon/activity?id=1";
        ReceiveCouponActivity receive = ValuationPages.openRoute("common_router?Android=" + ReceiveCouponActivity.class.getName()
                + "&success_url=" + Uri.encode(page), ReceiveCouponActivity.class);
        // Calling login on getCouponJS with the page and 1 takes the coupons and leads to the
        // success page.
        pageCalls(receive, "getCouponJS", "login", page, "1");
        ReceiveCouponSuccessActivity success = Robolectric.buildActivity(ReceiveCouponSuccessActivity.class,
                ValuationPages.next(ReceiveCouponSuccessActivity.class)).setup().get();
        // onCouponClick with 3 is the success page's maintenance button, and it starts the older
        // maintenance page.
        pageCalls(success, "jumpToBusiness", "onCouponClick", "3");
        return Robolectric.buildActivity(com.privetor.activity.MaintenanceQueryActivity.class,
                waitForStart(success, com.privetor.activity.MaintenanceQueryActivity.class)).setup().get();
    }

    @Test
    public void theGiftPackMaintenancePagesVinClearEmptiesTheField() throws Exception {
        com.privetor.activity.MaintenanceQueryActivity screen = giftPackMaintenancePage("13800000227");
        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        // The clear button shows once the field holds text and hides again after the field is
        // emptied.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vin_del).getVisibility());
        click(screen, R.id.vin_del);
        assertEquals("", text(screen, R.id.et_vin));
        assertEquals(View.GONE, screen.findViewById(R.id.vin_del).getVisibility());
    }

    @Test
    public void itsPayPageSwitchesThePayMethodByItsRowsAndItsBackArrowLeaves() throws Exception {
        StubServer.User user = login("13800000327");
        // The same number was logged in just before, so orders(user) reads the account the
        // helper's order goes to.
        com.privetor.activity.MaintenanceQueryActivity screen = giftPackMaintenancePage("13800000327");
        type(screen, R.id.et_vin, "LSVAM4187C2184352");
        waitFor(() -> text(screen, R.id.tv_tip).equals("大众朗逸，支持查询"));
        click(screen, R.id.query_submit);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, waitForStart(screen, PayActivity.class)).setup().get();
        assertEquals(orders(user).get(0).get("order_id").getAsString(), text(pay, R.id.tv_order_id));
        CheckBox wx = pay.findViewById(R.id.ck_wx);
        CheckBox ali = pay.findViewById(R.id.ck_alipay);
        // The wx box starts checked.
        assertTrue(wx.isChecked());

        // Tapping either row switches the choice, and the two boxes never stay checked together.
        click(pay, R.id.text_pay);
        assertTrue(ali.isChecked());
        assertFalse(wx.isChecked());
        click(pay, R.id.wx_pay);
        assertTrue(wx.isChecked());
        assertFalse(ali.isChecked());

        // Leaving asks first; the order stays unpaid.
        click(pay, R.id.icon1);
        // Confirming the leave dialog finishes the pay page.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(pay.isFinishing());
        assertFalse(orders(user).get(0).get("paid").getAsBoolean());
    }
}
