/*
 * Tests paying an insurance order on AccidentPayActivity with WeChat, the option checked when the
 * page opens. The order is created straight through ApiClient, then the page is built with its id,
 * price and VIN. Tapping pay gives the order an out_trade_no. Each pause and resume stands for a
 * return from WeChat, which makes the page query that trade. The server counts each query in
 * StubServer.COUNTERS under "trade_query:" plus the trade number. While unpaid the page stays
 * open; once the order is marked paid, the next resume finishes it with RESULT_OK.
 */
package com.ralrevel.toc.module.accident;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.markPaid;
import static com.privetor.activity.QueryJobs.orders;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.stub.server.StubServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Paying an insurance order with WeChat: back from WeChat unpaid the page stays; once paid it closes with OK. */
@RunWith(AppTestRunner.class)
public class AccidentPayActivityTest {

    @Test
    public void backFromWeChatTheOrdersStateDecides() throws Exception {
        StubServer.User user = login("13800000128");
        Map<String, String> car = new HashMap<>();
        car.put("vin", "LVGBE40K08G123456");
        car.put("engine_no", "2ZR123456");
        // toBlocking().first() waits for the single reply, so the order exists before the page is
        // built from its fields.
        JsonObject order = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/insurance_order_create", car)
                .toBlocking().first().getAsJsonObject("data");
        ActivityController<AccidentPayActivity> page = Robolectric.buildActivity(AccidentPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccidentPayActivity.class).putExtra("orderId", order.get("order_id").getAsString())
                        .putExtra("price", order.get("price").getAsString()).putExtra("vin", "LVGBE40K08G123456")).setup();
        AccidentPayActivity pay = page.get();
        assertTrue(((CheckBox) pay.findViewById(R.id.ck_wx)).isChecked());
        click(pay, R.id.tv_pay);
        waitFor(() -> orders(user).get(0).has("out_trade_no"));
        // This is the counter key the server adds when the app queries this trade.
        String trade = "trade_query:" + orders(user).get(0).get("out_trade_no").getAsString();

        // Back in the app without paying: the trade is asked for, and the page stays. The server
        // has the trade before the app has read its reply, so the app comes back until it asks.
        waitFor(() -> {
            page.pause().resume();
            return StubServer.COUNTERS.containsKey(trade);
        });
        // The main looper keeps running for half a second so that any late finish would show
        // before the page is asserted open.
        for (long until = System.currentTimeMillis() + 500; System.currentTimeMillis() < until; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(pay.isFinishing());

        // Only after the order is paid does the next resume's query let the page close with
        // RESULT_OK.
        markPaid(user, order.get("order_id").getAsString());
        page.pause().resume();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
