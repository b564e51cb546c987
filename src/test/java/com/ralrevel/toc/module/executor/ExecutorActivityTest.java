/*
 * Creates a dishonest-executor order through the server with a name and ID number, then opens the
 * executor query screen and its records button. It checks the records intent's flag and builds
 * MyOrderActivity from that intent. Next it finds the executor order tab and lays out its list so
 * the first row exists. Finally it taps that row's button and checks that the pay page is started
 * for the same order with the same type.
 */
package com.ralrevel.toc.module.executor;

import static com.privetor.activity.QueryJobs.agree;
import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A dishonest-executor query order is listed unpaid under the query's records, and leads to its pay page. */
@RunWith(AppTestRunner.class)
public class ExecutorActivityTest {

    @Test
    public void theQuerysRecordsListAnUnpaidOrderThatOpensItsPayPage() {
        login("13800000032");
        // The order the query page makes on submit.
        Map<String, String> person = new HashMap<>(ApiClient.commonParams());
        person.put("name", "张三");
        person.put("id_no", "11010119900307001X");
        JsonObject order = ApiClient.postJson(true, ApiClient.TYPE_APP, "dishonest/create_order", person)
                .toBlocking().first().getAsJsonObject("data");

        ExecutorActivity screen = route("executor", ExecutorActivity.class);
        agree(screen, "EXECUTOR_DIALOG");
        // The records button leads to MyOrderActivity with flag "22", the same value later passed
        // to the pay page as "type".
        click(screen, R.id.right);
        Intent records = waitForStart(screen, MyOrderActivity.class);
        assertEquals("22", records.getStringExtra("flag"));

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, records).setup().get();
        // Keeps the last ExecutorOrderListFragment among the activity's fragments as the tab to
        // inspect.
        ExecutorOrderListFragment tab = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ExecutorOrderListFragment ? (ExecutorOrderListFragment) f : tab;
        }
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates no view holders until measured and laid out, so
        // findViewHolderForAdapterPosition would otherwise return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("待支付", ((TextView) row.itemView.findViewById(R.id.status)).getText().toString());
        // The row's extra text ends with the ID number sent when the order was created.
        assertTrue(((TextView) row.itemView.findViewById(R.id.extra)).getText().toString().endsWith("11010119900307001X"));

        row.itemView.findViewById(R.id.tv_requery_status).performClick();
        // The tap's start of the pay page is posted, so the main looper is idled before reading
        // the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals("22", pay.getStringExtra("type"));
    }
}
