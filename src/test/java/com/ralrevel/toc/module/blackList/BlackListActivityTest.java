/*
 * Logs a user in, then attaches a black_list object with a reason and one proof image path to that
 * user's record on the stub server. It then taps the invite button. The test checks that the
 * black-list page is what opens, showing the reason, one picture and a contact dialog.
 */
package com.ralrevel.toc.module.blackList;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import com.privetor.activity.Screens;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.invite.InviteFriendActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A black-listed user who tries a barred action gets the notice with its reason. */
@RunWith(AppTestRunner.class)
public class BlackListActivityTest {

    @Test
    public void blackListedUserIsShownWhyInsteadOfInviting() {
        LoginActivityTest.login("13800010000");
        JsonArray proof = new JsonArray();
        proof.add("/pic/black/proof1.png");
        // The black-list data is added after login, to the user record that the stub server looks
        // up by the same phone number.
        StubServer.userByTel("13800010000", false).fields.add("black_list",
                StubServer.obj("reason", "多次发布违规广告", "proofImages", proof));
        InviteFriendActivity invite = Routes.open("invite_friend", InviteFriendActivity.class);
        invite.findViewById(R.id.iv_invite_bt).performClick();
        Intent[] next = new Intent[1];
        // Screens.next throws AssertionError until the tap has started the page, so the wait keeps
        // retrying it. The intent is stored in a one-element array because the lambda cannot
        // assign a local variable.
        waitFor(() -> {
            try {
                next[0] = Screens.next(BlackListActivity.class);
                return true;
            } catch (AssertionError none) {
                return false;
            }
        });
        BlackListActivity page = Robolectric.buildActivity(BlackListActivity.class, next[0]).setup().get();
        waitFor(() -> "多次发布违规广告".contentEquals(((TextView) page.findViewById(R.id.tv_reason)).getText()));
        // One child in the picture container matches the single path put in proof above.
        assertEquals(1, Screens.laidOut(page.findViewById(R.id.rl_pic)).getChildCount()); // the proof picture
        Screens.text(page.getWindow().getDecorView(), "联系我们").performClick();
        // The dialog shows some time after the tap, so the wait checks both that a dialog exists
        // and that it is showing before its title is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("联系我们", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
