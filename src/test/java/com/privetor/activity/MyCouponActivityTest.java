package com.privetor.activity;

import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import com.privetor.activity.webview.ReceiveCouponActivity;
import com.privetor.activity.webview.ReceiveCouponSuccessActivity;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.DataLoader;
import com.privetor.data.MyCouponBean;
import com.privetor.fragment.UnusedCouponFragment;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J36: a coupon taken on a coupon activity's page is listed unused under "my coupons" and leads to its query. */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {

    @Test
    public void aTakenCouponIsListedUnusedAndOpensItsQuery() throws Exception {
        login("13800000036");
        // A server link opens the coupon activity's page, whose button hands the app the activity (1: a free
        // maintenance-record query) to take.
        String page = DataLoader.getServerURL() + "/h5pages/coupon/activity?id=1";
        ReceiveCouponActivity receive = ValuationPages.openRoute("common_router?Android=" + ReceiveCouponActivity.class.getName()
                + "&success_url=" + Uri.encode(page), ReceiveCouponActivity.class);
        Object bridge = shadowOf((WebView) receive.findViewById(R.id.webview)).getJavascriptInterface("getCouponJS");
        Method take = bridge.getClass().getMethod("login", String.class, String.class);
        take.setAccessible(true);
        take.invoke(bridge, page, "1");
        assertTrue(ValuationPages.next(ReceiveCouponSuccessActivity.class).getStringExtra("success_url").endsWith("&tel=13800000036"));

        MyCouponActivity screen = route("coupon_list", MyCouponActivity.class);
        UnusedCouponFragment unused = (UnusedCouponFragment) screen.getSupportFragmentManager().getFragments().get(0);
        RefreshLayout list = unused.requireView().findViewById(R.id.refresh);
        waitFor(() -> !list.getList().isEmpty());
        assertEquals(1, list.getList().size());
        assertEquals("维保查询免费券", ((MyCouponBean) list.getList().get(0)).getName());

        ListView rows = list.getListView();
        int row = rows.getHeaderViewsCount();
        rows.getAdapter().getView(row, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaintenanceQueryActivity.class.getName(), next.getComponent().getClassName());
    }
}
