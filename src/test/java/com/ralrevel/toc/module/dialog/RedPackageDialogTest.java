/*
 * Seeds an unpaid maintenance order directly into the stub user's order list and opens
 * MyOrderActivity on it with flag "3". It waits for the RedPackageDialog fragment to be attached
 * with a view, then taps its content. It expects a refusal toast, the dialog removed and the order
 * still unpaid.
 */
package com.ralrevel.toc.module.dialog;

import static com.privetor.activity.Screens.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The red-packet pop-up of a maintenance order: only a paid order may send one. */
@RunWith(AppTestRunner.class)
public class RedPackageDialogTest {

    @Test
    public void anUnpaidOrderSendsNoRedPacket() {
        LoginActivityTest.login("13800012222");
        StubServer.userByTel("13800012222", false).list("orders").add(
                StubServer.obj("order_id", "M9001", "type", "mtnc", "paid", false, "vin", "", "params", StubServer.obj()));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)
                        .putExtra("order_id", "M9001").putExtra("flag", "3")).setup().get();
        // A one-element array lets the lambda store the fragment it finds, since lambdas can only
        // capture effectively final locals.
        Fragment[] dialog = new Fragment[1];
        await(() -> (dialog[0] = orders.getSupportFragmentManager().findFragmentByTag("RedPackageDialog")) != null
                && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.iv_content).performClick();
        await(() -> "订单支付后才能发红包".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the dialog fragment is removed from the manager, not merely hidden.
        await(() -> orders.getSupportFragmentManager().findFragmentByTag("RedPackageDialog") == null);
        assertTrue(StubServer.userByTel("13800012222", false).list("orders").get(0).get("paid").getAsBoolean() == false);
    }
}
