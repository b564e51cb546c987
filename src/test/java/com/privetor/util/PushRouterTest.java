package com.privetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.privetor.activity.LoginActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.QueryJobs;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.nav.Router;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Rules: the type, message tag and version of a tapped push decide the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushRouterTest {

    private static final String LINK = Router.nativeScheme + "credit_store";

    /** The screen that a push with these values opens, or null. */
    private static String open(String... keyValues) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Drop screens started before this push.
        }
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        UMessage click = new UMessage(); // a tap on a notification of the push SDK's own channel
        click.extra = params;
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, click);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Start-up opens the role selection for a new user on its own; it is no answer to the push.
            if (!i.getComponent().getClassName().contains(".identity_selection.")) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void theTypeTagAndVersionOfAPushDecideWhereItGoes() {
        AppInitializer.init(); // as for a user who agreed before: push and its message types are set up
        assertEquals(PointShopActivity.class.getName(), open("t", "URL", "b", "USER_COUPON", "v", "337", "u", LINK));
        assertNull(open("t", "DEFAULT", "u", LINK));
        assertEquals(MessageActivity.class.getName(), open("t", "URL", "b", "NO_SUCH_MESSAGE", "u", LINK));
        assertEquals(MessageActivity.class.getName(), open("t", "URL", "v", "338", "u", LINK));
        assertEquals(LoginActivity.class.getName(), open("t", "URL_L", "u", LINK));
        assertEquals(SimpleWebViewActivity.class.getName(), open("t", "URL", "u", "https://example.com/news/1"));
    }

    /** The message centre a push opened, with no home screen open, is turned: the home screen waits for its close. */
    @Test
    public void turningAScreenAPushOpenedOpensNoHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent centre = new Intent(app, MessageActivity.class).putExtra("fromNotify", "notify"); // as the push opens it
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class, centre).setup();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Drop what the screen opened on its own.
        }
        screen.recreate();
        assertFalse(QueryJobs.started(screen.get(), NaviActivity.class));
    }
}
