/*
 * Checks the coupon picker reached from the common pay page. A logged-in user claims the coupons
 * of two activities, creates an order through the app API and opens the pay page for it. Once the
 * page shows the expected coupon name, the coupon row must start the picker with business "3". The
 * picker's list must hold exactly one coupon of that name. Clicking the list's header row must
 * finish the picker with RESULT_OK and a coupon bean whose id is empty.
 */
package com.privetor.activity;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.text;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.gson.JsonObject;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.MyCouponBean;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** At pay time the coupon picker offers the unused coupons of the order's business only, and "no coupon". */
@RunWith(AppTestRunner.class)
public class SelectCouponActivityTest {

    @Test
    public void thePickerOffersTheOrdersBusinessCouponsAndNoCoupon() {
        login("13800000136");
        // Each pass claims the coupons of one activity id. toBlocking().first() makes each call
        // finish before the order is created, so the coupons are in place when the pay page asks
        // for them.
        for (String activity : new String[]{"1", "2"}) {
            ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "Coupon_activity/receive_coupon",
                    Collections.singletonMap("activity_id", activity)).toBlocking().first();
        }
        // The order id inside the response's "data" object is what the pay page's "orderId" extra
        // carries.
        JsonObject order = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/mtnc_order_create",
                Collections.singletonMap("vin", "LSVAM4187C2184352")).toBlocking().first().getAsJsonObject("data");
        CommonPayActivity pay = Robolectric.buildActivity(CommonPayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CommonPayActivity.class).putExtra("orderId", order.get("order_id").getAsString()).putExtra("price", "29.9")).setup().get();
        waitFor(() -> "维保查询免费券".equals(text(pay, R.id.tv_coupon)));

        click(pay, R.id.rl_coupon);
        Intent pick = waitForStart(pay, SelectCouponActivity.class);
        assertEquals("3", pick.getStringExtra("business"));
        SelectCouponActivity picker = Robolectric.buildActivity(SelectCouponActivity.class, pick).setup().get();
        RefreshLayout list = picker.findViewById(R.id.layout);
        // The picker fills its list asynchronously, so the size is checked only after the first
        // rows arrive.
        waitFor(() -> !list.getList().isEmpty());
        // Exactly one row is expected even though coupons of two activities were claimed; this is
        // what shows the filtering.
        assertEquals(1, list.getList().size());
        assertEquals("维保查询免费券", ((MyCouponBean) list.getList().get(0)).getName());

        // The list's header row: pay without a coupon.
        list.getListView().getAdapter().getView(0, null, list.getListView()).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The "no coupon" choice comes back as a coupon bean with an empty coupon id, not as a
        // missing extra.
        assertEquals("", ((MyCouponBean) shadowOf(picker).getResultIntent().getSerializableExtra("couponBean")).getCoupon_id());
    }
}
