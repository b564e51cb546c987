package com.ralrevel.toc.module.splash;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.ralrevel.toc.module.index.OnePageIndexActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J02 and J03: the launcher's splash screen, the first-run agreement, and the hand-over to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserAgreesAndReachesTheMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());

        // The first-run agreement page, opened for its result (start-up may open other pages too).
        ShadowActivity.IntentForResult index;
        do {
            index = shadowOf(splash).getNextStartedActivityForResult();
            assertNotNull(index);
        } while (!OnePageIndexActivity.class.getName().equals(index.intent.getComponent().getClassName()));
        Activity page = Robolectric.buildActivity(OnePageIndexActivity.class, index.intent).setup().get();
        page.findViewById(R.id.tv_go_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(splash).receiveResult(index.intent, Activity.RESULT_OK, null);
        Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Start-up may open other pages on the way (the role selection for a new user).
            for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
                if (NaviActivity.class.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        assertEquals(NaviActivity.class.getName(), next[0].getComponent().getClassName());
        Activity navi = Robolectric.buildActivity(NaviActivity.class, next[0]).setup().get();
        print(splash);
        print(page);
        print(navi);
    }

    /** The start command's output: each screen reached, with its visible texts. */
    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
