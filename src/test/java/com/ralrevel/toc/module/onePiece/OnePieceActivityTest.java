/*
 * Logs a user in, opens the lottery screen through its route, and waits until the period's prize
 * and its number have loaded. Tapping 领取抽奖码 makes the stub server store a ticket for that user.
 * The test waits until the stored list is non-empty and the code dialog is shown, then checks that
 * the dialog's code matches the stored one. After the dialog is dismissed, the same code must
 * appear on the page beside the invite line.
 */
package com.ralrevel.toc.module.onePiece;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import com.google.gson.JsonObject;
import java.util.List;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.DeviceBitmapFactory;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import com.privetor.activity.Screens;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The weekly lottery: the prize of this period, and a code for the user who takes part. */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public class OnePieceActivityTest {

    @Test
    public void userTakesACodeForThisPeriodsPrize() {
        LoginActivityTest.login("13800008888");
        OnePieceActivity page = Routes.open("lottery", OnePieceActivity.class);
        waitFor(() -> "车载冰箱".contentEquals(((TextView) page.findViewById(R.id.tv_desc)).getText()));
        assertEquals("(第3期)", ((TextView) page.findViewById(R.id.tv_number)).getText().toString());

        Screens.text(page.getWindow().getDecorView(), "领取抽奖码").performClick();
        // The same phone number as the login selects the user whose tickets the server stored.
        List<JsonObject> tickets = StubServer.userByTel("13800008888", false).list("tickets");
        waitFor(() -> !tickets.isEmpty() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ticket) != null);
        String ticket = tickets.get(0).get("ticket").getAsString();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ticket, ((TextView) dialog.findViewById(R.id.tv_ticket)).getText().toString());
        // The page shows the code in tv_prize_number1 only after the dialog is closed, so the
        // dismissal comes before that wait.
        dialog.dismiss();
        waitFor(() -> ticket.contentEquals(((TextView) page.findViewById(R.id.tv_prize_number1)).getText()));
        assertNotNull(Screens.text(page.getWindow().getDecorView(), "邀请好友，提高中奖率")); // one code: sharing earns another
    }
}
