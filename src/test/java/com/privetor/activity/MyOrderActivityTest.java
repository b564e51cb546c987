/*
 * Exercises "my orders" with orders created through ApiClient for the logged-in user, and reads
 * them back through each tab fragment's RecyclerView. order creates an order with a fixed VIN and
 * engine number and returns its data. payFrom finds a tab's fragment by class, waits for its
 * single row, lays the list out so view holders exist, checks for "待支付", clicks, and returns the
 * pay intent. Further cases cover opening from the Mine tab behind a login, the edit-mode box of
 * an order being queried, and a VIN delete the server refuses.
 */
package com.privetor.activity;

import static com.privetor.activity.QueryJobs.login;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.privetor.api.ApiClient;
import com.privetor.fragment.MaintenanceQueryHistoryFragment;
import com.ralrevel.toc.module.accident.AccidentOrderListFragment;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import com.ralrevel.toc.module.vin.VinOrderListFragment;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "my orders" opens from the Mine tab after a login; it lists unpaid maintenance and insurance orders under their tabs, each leading to its pay page. */
@RunWith(AppTestRunner.class)
public class MyOrderActivityTest {

    @Test
    public void unpaidOrdersAreListedUnderTheirTabsAndLeadToTheirPayPages() {
        // The orders created next must appear in this user's lists.
        login("13800000335");
        // One order per tab: maintenance for the first tab, insurance for the collision tab.
        JsonObject maintenance = order("mtnc_order_create");
        JsonObject insurance = order("insurance_order_create");

        // setup drives the activity through create, start and resume, so its fragments begin
        // loading.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        // A null button means the row itself is tapped.
        Intent pay = payFrom(orders, MaintenanceQueryHistoryFragment.class, null);
        // Its loaded list shows no reload prompt (the layout's other list's hint view stays hidden).
        assertEquals(View.GONE, orders.findViewById(R.id.net_hint_view).getVisibility());
        assertEquals(maintenance.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        // The pay intent carries the maintenance order's price as the string "29.9".
        assertEquals("29.9", pay.getStringExtra("price"));

        // The user picks the insurance ("collision") records' tab.
        TabLayout tabs = orders.findViewById(R.id.Coupon_tablayoutID);
        assertEquals("碰撞记录", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // Let the tab switch's fragment work run before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // In the collision list, pay is reached through the row's tv_requery_status button instead
        // of the row.
        pay = payFrom(orders, AccidentOrderListFragment.class, R.id.tv_requery_status);
        assertEquals(insurance.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        // The insurance order's pay intent is marked with type "6".
        assertEquals("6", pay.getStringExtra("type"));
    }

    @Test
    public void myOrdersTappedLoggedOutOpenAfterTheLogin() {
        // The app is initialised without a login, so the order entry must go through the login
        // screen first.
        AppInitializer.init();
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        navi.findViewById(R.id.lin_order).performClick();
        // Once the login completes, the next started screen is "my orders" itself.
        LoginActivityTest.login(Screens.next(LoginActivity.class), "13800000336");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, Screens.next(MyOrderActivity.class)).setup().get();
        assertEquals("碰撞记录", ((TabLayout) orders.findViewById(R.id.Coupon_tablayoutID)).getTabAt(1).getText().toString());
    }

    /** In "my orders"' edit mode, a tap on the greyed box of a maintenance order still being queried leaves it unticked. */
    @Test
    public void aTapOnTheBoxOfAnOrderBeingQueriedLeavesItUnticked() throws Exception {
        com.privetor.stub.server.StubServer.User user = login("13800000337");
        // Marking the order paid moves it into the "查询中" state under test.
        QueryJobs.markPaid(user, order("mtnc_order_create").get("order_id").getAsString());
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        // The loop keeps the last fragment of the class. If none is found, tab stays null and the
        // next line throws.
        Fragment tab = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MaintenanceQueryHistoryFragment ? f : tab;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // icon2 switches the list into edit mode, which shows the boxes.
        orders.findViewById(R.id.icon2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a measure and layout, the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("查询中", ((TextView) row.findViewById(R.id.status)).getText().toString());
        android.widget.CheckBox box = row.findViewById(R.id.cb_select);
        assertEquals(View.VISIBLE, box.getVisibility());
        // A real DOWN/UP pair goes through the box's touch handling, which performClick skips.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The box of an order being queried must stay unticked.
        org.junit.Assert.assertFalse(box.isChecked());
    }

    /** A VIN order another device has deleted meanwhile: its delete in "my orders" says it failed, and the row stays. */
    @Test
    public void aVinOrderDeleteTheServerRefusesSaysSoAndKeepsTheRow() {
        login("13800000338");
        String id = order("vin_order_create").get("order_id").getAsString();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        ((TabLayout) orders.findViewById(R.id.Coupon_tablayoutID)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            tab = f instanceof VinOrderListFragment ? f : tab;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Deleting through the API first means the later tap in the UI asks to delete an order
        // that is already gone.
        Map<String, String> ids = new HashMap<>();
        ids.put("orders", id);
        // toBlocking().first() waits for the delete to finish before the UI acts.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/delete_vin_order", ids).toBlocking().first();

        // Lay out the list so row 0 has a view holder whose delete button can be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // Stop waiting on either outcome, a toast or an emptied list. The asserts below then tell
        // them apart, instead of the wait timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || list.getAdapter().getItemCount() == 0);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static JsonObject order(String create) {
        // Every created order uses the same car.
        Map<String, String> car = new HashMap<>();
        car.put("vin", "LVGBE40K08G123456");
        car.put("engine_no", "2ZR123456");
        // The call blocks for the reply, and its "data" object, which holds order_id, is returned.
        return ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/" + create, car)
                .toBlocking().first().getAsJsonObject("data");
    }

    /** The tab's only row shows "待支付"; tapping it (or its button) starts the pay page. */
    private static Intent payFrom(MyOrderActivity orders, Class<? extends Fragment> tabClass, Integer button) {
        Fragment tab = null;
        // Keeps the last fragment of tabClass. Nothing found leaves tab null.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            tab = tabClass.isInstance(f) ? f : tab;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The fixed 1000x2000 layout creates the view holder for row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("待支付", ((TextView) row.findViewById(R.id.status)).getText().toString());
        (button == null ? row : row.findViewById(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must have started the common pay screen, whose intent is returned for checking
        // its extras.
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        return pay;
    }
}
