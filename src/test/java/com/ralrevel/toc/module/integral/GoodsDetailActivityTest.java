/*
 * Tests the points-shop goods page against the stub server. confirmExchange opens a goods page and
 * waits until its title and exchange button have loaded. It then taps the button and confirms the
 * dialog that asks to spend points, which asking finds by its message. The test gives the user 60
 * points and checks that a 200-point item is refused with a toast and adds no points entry. A
 * 50-point coupon then adds a minus-50 entry, shows the exchange code and adds one coupon.
 */
package com.ralrevel.toc.module.integral;

import static com.privetor.activity.Screens.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rules: goods cost points; too few points exchange nothing, enough buy a coupon. */
@RunWith(AppTestRunner.class)
public class GoodsDetailActivityTest {

    private static GoodsDetailActivity confirmExchange(String goodsId, String name) {
        GoodsDetailActivity page = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", goodsId)).setup().get();
        // Waiting for both the title and the button text means the goods data has loaded before
        // the button is clicked.
        await(() -> name.contentEquals(((TextView) page.findViewById(R.id.tv_title)).getText())
                && "立即兑换".contentEquals(((TextView) page.findViewById(R.id.tv_submit)).getText()));
        page.findViewById(R.id.tv_submit).performClick();
        await(() -> asking("确定要消耗") != null);
        // asking is called again here because the await lambda does not keep the dialog it found.
        asking("确定要消耗").findViewById(R.id.yes).performClick();
        return page;
    }

    /** The dialog shown whose message starts so, or null. */
    private static Dialog asking(String start) {
        Dialog found = null;
        // Walks every dialog shown so far and keeps the last showing one whose message matches, so
        // a newer dialog wins over an older one. Dialogs without a message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.isShowing() ? d.findViewById(R.id.message) : null;
            found = message != null && message.getText().toString().startsWith(start) ? d : found;
        }
        return found;
    }

    @Test
    public void pointsBelowTheCostExchangeNothingAndEnoughBuyTheCoupon() {
        LoginActivityTest.login("13800014444");
        List<JsonObject> points = StubServer.userByTel("13800014444", false).list("points");
        // The list is the stub server's own record, so adding to it gives the user 60 points.
        // Later server writes also show up in this list.
        points.add(StubServer.obj("score", 60, "operation", "签到", "task", "", "date", ""));

        // 60 points, a 200-point phone holder: the app compares the numbers (not their texts).
        confirmExchange("g2", "车载手机支架");
        await(() -> "积分不足，快去赚积分吧！".equals(ShadowToast.getTextOfLatestToast()));
        // A single entry means the refused exchange wrote nothing.
        assertEquals(1, points.size());

        // A 50-point coupon: exchanged, its code shown, 10 points left.
        confirmExchange("g1", "10元估值优惠券");
        await(() -> points.size() == 2 && asking("兑换码【EX") != null);
        // The second entry is the coupon's cost, and 60 - 50 leaves the 10 points the comment
        // above names.
        assertEquals(-50, points.get(1).get("score").getAsInt());
        assertEquals(1, StubServer.userByTel("13800014444", false).list("coupons").size());
    }
}
