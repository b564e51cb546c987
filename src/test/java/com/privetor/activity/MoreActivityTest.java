/*
 * Checks two screens for a user logged in through LoginActivityTest.login, each test with its own
 * phone number. In settings the phone number is shown and the logout button ends the session,
 * shows a toast and closes the screen. In feedback the typed text is submitted, the screen closes,
 * and StubServer's record of the user holds the text under "feedback".
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.helper2.LoginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (logout) and the feedback screen, for a logged-in user. */
@RunWith(AppTestRunner.class)
public class MoreActivityTest {

    @Test
    public void userLogsOutFromTheSettings() {
        LoginActivityTest.login("13800004444");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("13800004444", ((TextView) more.findViewById(R.id.tv_phone_number)).getText().toString());
        // Logout is checked right after the click, with no wait: the toast, the logged-out state
        // and the finishing screen must all hold at once.
        more.findViewById(R.id.btn_logout).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.isLoggedIn());
        assertTrue(more.isFinishing());
    }

    @Test
    public void feedbackIsSent() {
        LoginActivityTest.login("13800005555");
        AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
        ((EditText) advise.findViewById(R.id.advice)).setText("估值很准");
        advise.findViewById(R.id.bt_submit).performClick();
        // The submit is asynchronous; the screen finishing marks the reply, after which the
        // thank-you toast is read.
        waitFor(advise::isFinishing);
        assertEquals("感谢您的反馈，我们将会做得更好。", ShadowToast.getTextOfLatestToast());
        // The first entry of the user's feedback list must carry the typed text in its "content"
        // field.
        assertEquals("估值很准", StubServer.userByTel("13800005555", false).list("feedback").get(0).get("content").getAsString());
    }
}
