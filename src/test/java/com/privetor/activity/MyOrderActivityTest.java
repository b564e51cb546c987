package com.privetor.activity;

import static com.privetor.activity.QueryJobs.login;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.privetor.api.ApiClient;
import com.privetor.fragment.MaintenanceQueryHistoryFragment;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J35: "my orders" opens on the maintenance records; an unpaid one is listed as such and leads to its pay page. */
@RunWith(AppTestRunner.class)
public class MyOrderActivityTest {

    @Test
    public void anUnpaidMaintenanceOrderIsListedAndLeadsToItsPayPage() {
        login("13800000335");
        JsonObject order = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/mtnc_order_create",
                Collections.singletonMap("vin", "LSVAM4187C2184352")).toBlocking().first().getAsJsonObject("data");

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        MaintenanceQueryHistoryFragment tab = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            tab = f instanceof MaintenanceQueryHistoryFragment ? (MaintenanceQueryHistoryFragment) f : tab;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertEquals("待支付", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());

        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals("29.9", pay.getStringExtra("price"));
    }
}
