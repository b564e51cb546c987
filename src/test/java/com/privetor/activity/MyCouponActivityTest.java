/*
 * Drives the coupon screen in Robolectric for a logged-in user whose coupons sit in that user's
 * StubServer "coupons" list. The first case takes a coupon through the web page's JavaScript
 * bridge, then checks that the unused tab lists exactly that coupon and that its row starts the
 * maintenance query screen. The second seeds a coupon with no business_type and checks that a tap
 * neither closes the screen nor changes the list. The third seeds a used coupon and an expired
 * one, opens the screen from the Mine tab, and reads each tab's single row through shown.
 */
package com.privetor.activity;

import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.privetor.activity.webview.ReceiveCouponActivity;
import com.privetor.activity.webview.ReceiveCouponSuccessActivity;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.DataLoader;
import com.privetor.data.MyCouponBean;
import com.privetor.fragment.HaveUsedCouponFragment;
import com.privetor.fragment.StaleCouponFragment;
import com.privetor.fragment.UnusedCouponFragment;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.google.android.material.tabs.TabLayout;
import java.lang.reflect.Method;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A coupon taken on a coupon activity's page is listed unused under "my coupons" and leads to its query. */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {

    @Test
    public void aTakenCouponIsListedUnusedAndOpensItsQuery() throws Exception {
        // Log in first: the coupon taken below is held for this user, and the success URL checked
        // later ends with this same number as tel.
        login("13800000036");
        // A server link opens the coupon activity's page, whose button hands the app the activity (1: a free
        // maintenance-record query) to take.
        String page = DataLoader.getServerURL() + "/h5pages/coupon/activity?id=1";
        // The page URL is Uri-encoded because it carries its own "?id=1". Left raw, that query
        // would be split into the router's own parameters.
        ReceiveCouponActivity receive = ValuationPages.openRoute("common_router?Android=" + ReceiveCouponActivity.class.getName()
                + "&success_url=" + Uri.encode(page), ReceiveCouponActivity.class);
        // This fetches the object the page registered under "getCouponJS", so the call below
        // stands in for the page's button without running any script.
        Object bridge = shadowOf((WebView) receive.findViewById(R.id.webview)).getJavascriptInterface("getCouponJS");
        // The bridge method is found by name and by two String parameters. setAccessible lets
        // invoke succeed even where the declaring class is not public.
        Method take = bridge.getClass().getMethod("login", String.class, String.class);
        take.setAccessible(true);
        // The arguments are the page URL and activity id "1".
        take.invoke(bridge, page, "1");
        // The page already holds "?id=1", so tel is appended with "&". The check shows that the
        // phone number that logged in reached the success page.
        assertTrue(ValuationPages.next(ReceiveCouponSuccessActivity.class).getStringExtra("success_url").endsWith("&tel=13800000036"));

        MyCouponActivity screen = route("coupon_list", MyCouponActivity.class);
        // Index 0 assumes the unused tab's fragment comes first in the manager's list.
        UnusedCouponFragment unused = (UnusedCouponFragment) screen.getSupportFragmentManager().getFragments().get(0);
        RefreshLayout list = unused.requireView().findViewById(R.id.refresh);
        // The list loads asynchronously, so wait until it is filled before counting.
        waitFor(() -> !list.getList().isEmpty());
        assertEquals(1, list.getList().size());
        assertEquals("维保查询免费券", ((MyCouponBean) list.getList().get(0)).getName());

        ListView rows = list.getListView();
        // When headers exist, ListView.getAdapter wraps them in front of the data. With one
        // header, for example, the first coupon is at position 1.
        int row = rows.getHeaderViewsCount();
        // A fresh row is built with a null convertView. performClick fires whatever click listener
        // the adapter set on the row itself, not the ListView's item click.
        rows.getAdapter().getView(row, null, rows).performClick();
        // Run the posted main-thread work so any startActivity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaintenanceQueryActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A coupon the server lists without a business type: tapping its row leaves the list as it is. */
    @Test
    public void aCouponWithoutABusinessTypeLeavesTheListWhenTapped() {
        StubServer.User user = login("13800000038");
        // The business_type key is left out on purpose. An end_date nine days ahead and used=false
        // keep the coupon in the unused tab.
        user.list("coupons").add(StubServer.obj("coupon_id", "c3", "activity_id", "3", "name", "通用5元券", "type", "2",
                "minus_price", "5", "end_date", LocalDate.now().plusDays(9).toString(), "used", false));
        MyCouponActivity screen = route("coupon_list", MyCouponActivity.class);
        UnusedCouponFragment unused = (UnusedCouponFragment) screen.getSupportFragmentManager().getFragments().get(0);
        RefreshLayout list = unused.requireView().findViewById(R.id.refresh);
        waitFor(() -> !list.getList().isEmpty());

        ListView rows = list.getListView();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that is not finishing and still has one row means the tap changed nothing.
        assertFalse(screen.isFinishing());
        assertEquals(1, list.getList().size());
    }

    /** From the Mine tab: the 已使用 and 已过期 tabs list the user's used and expired coupons. */
    @Test
    public void theUsedAndStaleTabsListTheirCoupons() {
        StubServer.User user = login("13800000037");
        // used=true places this coupon under the used tab.
        user.list("coupons").add(StubServer.obj("coupon_id", "c1", "activity_id", "1", "name", "维保查询免费券", "type", "1",
                "business_type", "3", "minus_price", "0", "end_date", LocalDate.now().plusDays(9).toString(), "used", true));
        // Yesterday's end_date with used=false makes this coupon expired rather than unused.
        user.list("coupons").add(StubServer.obj("coupon_id", "c2", "activity_id", "2", "name", "综合车况10元抵扣券", "type", "2",
                "business_type", "26", "minus_price", "10", "end_date", LocalDate.now().minusDays(1).toString(), "used", false));
        // The "fragment" extra opens the host on the Mine tab, which holds the coupon entry.
        NaviActivity navi = TradeScreens.open(NaviActivity.class, new Intent(TradeScreens.app(), NaviActivity.class).putExtra("fragment", "MineFragment"));
        navi.findViewById(R.id.ll_coupon).performClick();
        MyCouponActivity screen = TradeScreens.open(MyCouponActivity.class, Screens.next(MyCouponActivity.class));
        TabLayout tabs = screen.findViewById(R.id.Coupon_tablayoutID);

        tabs.getTabAt(1).select();
        // Indexes 1 and 2 assume the fragments are held in the same order as the tabs.
        HaveUsedCouponFragment used = (HaveUsedCouponFragment) screen.getSupportFragmentManager().getFragments().get(1);
        assertEquals("维保查询免费券", shown(used.requireView().findViewById(R.id.refresh)));

        tabs.getTabAt(2).select();
        StaleCouponFragment stale = (StaleCouponFragment) screen.getSupportFragmentManager().getFragments().get(2);
        assertEquals("综合车况10元抵扣券", shown(stale.requireView().findViewById(R.id.refresh)));
    }

    /** The name on the one row a coupon list draws, once its coupons have come. */
    private static String shown(RefreshLayout list) {
        // Exactly one coupon is expected per tab. The result is the text that Screens.text finds
        // in the drawn first data row for the bean's name, so the caller compares what is shown,
        // not only the loaded data.
        waitFor(() -> !list.getList().isEmpty());
        assertEquals(1, list.getList().size());
        ListView rows = list.getListView();
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        return Screens.text(row, ((MyCouponBean) list.getList().get(0)).getName()).getText().toString();
    }
}
