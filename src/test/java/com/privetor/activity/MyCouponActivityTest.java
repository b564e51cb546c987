package com.privetor.activity;

import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.MyCouponBean;
import com.privetor.fragment.UnusedCouponFragment;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J36: a coupon taken from a coupon activity is listed unused under "my coupons" and leads to its query. */
@RunWith(AppTestRunner.class)
public class MyCouponActivityTest {

    @Test
    public void aTakenCouponIsListedUnusedAndOpensItsQuery() {
        login("13800000036");
        // What the coupon activity page does for the user (activity 1: a free maintenance-record query).
        assertTrue(ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "Coupon_activity/receive_coupon",
                Collections.singletonMap("activity_id", "1")).toBlocking().first().get("status").getAsBoolean());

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
