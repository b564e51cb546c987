/*
 * Tests the insurance-record query screen through the QueryJobs helpers: open by the
 * "insurance_query" route, type into fields, click submit, read toasts and started Intents. A
 * complete form from a logged-in user creates an unpaid "insurance" order on the server. The pay
 * page then opens with that order's id, price and VIN. Incomplete input is rejected with a toast
 * before any request, and a request without a login is refused by the server.
 */
package com.ralrevel.toc.module.accident;

import static com.privetor.activity.QueryJobs.click;
import static com.privetor.activity.QueryJobs.login;
import static com.privetor.activity.QueryJobs.orders;
import static com.privetor.activity.QueryJobs.route;
import static com.privetor.activity.QueryJobs.started;
import static com.privetor.activity.QueryJobs.toast;
import static com.privetor.activity.QueryJobs.type;
import static com.privetor.activity.QueryJobs.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static com.ralrevel.toc.application.AppStartTest.waitFor;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The insurance-record query: VIN and engine number make an unpaid order and open its pay page. */
@RunWith(AppTestRunner.class)
public class AccidentActivityTest {

    @Test
    public void aVinAndEngineNumberMakeAnUnpaidOrderAndOpenItsPayPage() {
        StubServer.User user = login("13800000028");
        AccidentActivity screen = route("insurance_query", AccidentActivity.class);
        // A full 17-character VIN, which passes the length check that the 16-character one in the
        // next test fails.
        type(screen, R.id.et_vin, "LVGBE40K08G123456");
        type(screen, R.id.engine, "2ZR123456");
        click(screen, R.id.sell_submit);

        Intent pay = waitForStart(screen, AccidentPayActivity.class);
        JsonObject order = orders(user).get(0);
        assertEquals("insurance", order.get("type").getAsString());
        assertEquals("LVGBE40K08G123456", order.get("vin").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // The order id reaches the pay page under the extra key "orderId".
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals("29.9", pay.getStringExtra("price"));
        assertEquals("LVGBE40K08G123456", pay.getStringExtra("vin"));
    }

    @Test
    public void anIncompleteFormOrAnUnknownUserMakesNoOrder() {
        AccidentActivity screen = route("insurance_query", AccidentActivity.class);
        // This VIN has 16 characters, one short, so submit stops at the full-VIN prompt.
        type(screen, R.id.et_vin, "LVGBE40K08G12345");
        click(screen, R.id.sell_submit);
        assertEquals("请输入完整车架号", toast());
        type(screen, R.id.et_vin, "LVGBE40K08G123456");
        click(screen, R.id.sell_submit);
        // With the VIN complete, the missing engine number is the next check.
        assertEquals("请输入发动机号", toast());
        // Nobody logged in: the server refuses the order.
        type(screen, R.id.engine, "2ZR123456");
        click(screen, R.id.sell_submit);
        // No user is logged in here, so the request goes out and is refused. The refusal arrives
        // asynchronously, so the toast is polled for.
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(started(screen, AccidentPayActivity.class));
    }
}
