package com.ralrevel.toc.module.splash;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.util.ActivityStack;
import com.ralrevel.toc.util.PrefsUtil;
import com.ralrevel.toc.module.index.OnePageIndexActivity;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's splash screen, the first-run agreement, and the hand-over to the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** ActivityStack keeps the first Application of this test process, and with it what earlier tests agreed to. */
    @Before
    public void asANewInstall() throws Exception {
        Field app = ActivityStack.class.getDeclaredField("app");
        app.setAccessible(true);
        ((Context) app.get(null)).getSharedPreferences("share", Context.MODE_PRIVATE).edit().remove("lastVersionCode").commit();
    }

    @Test
    public void newUserAgreesAndReachesTheMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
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

    /** The server's splash ad shows with its countdown, and skipping it opens the main tabs. */
    @Test
    public void theSplashAdCountsDownAndSkippingItOpensTheTabs() {
        grantPermissions();
        ActivityStack.saveCurrentVersion();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView skip = splash.findViewById(R.id.tv_skip);
        // The image loader hands its result over after a short delay on the shared clock: move it on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skip.getText().toString().startsWith("跳过(");
        });
        skip.performClick();
        boolean tabs = false;
        for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
            tabs |= NaviActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(tabs);
        assertTrue(splash.isFinishing());
    }

    /**
     * Hot start: back from the background within the online interval the user stays where they
     * were; after it the splash comes up again (from=resumeApp), and when it ends it just closes,
     * handing back to the screen the user left instead of opening the main tabs again.
     */
    @Test
    public void backFromTheBackgroundAfterTheIntervalShowsTheSplashAgain() {
        grantPermissions();
        ActivityStack.saveCurrentVersion();
        waitFor(() -> DataLoader.getOnlineInfo() != null);
        long interval = DataLoader.getOnlineInfo().getReopen_ads_interval_seconds();
        ActivityController<NaviActivity> navi = Robolectric.buildActivity(NaviActivity.class).setup();
        drain(navi.get());

        navi.pause().stop();
        backgroundFor(navi.get(), interval - 60);
        navi.restart().resume();
        assertNull(drain(navi.get()));

        navi.pause().stop();
        backgroundFor(navi.get(), interval + 60);
        navi.restart().resume();
        Intent hot = drain(navi.get());
        assertNotNull(hot);
        assertEquals("resumeApp", hot.getStringExtra("from"));

        Activity splash = Robolectric.buildActivity(SplashActivity.class, hot).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        for (Intent i = shadowOf(splash).getNextStartedActivity(); i != null; i = shadowOf(splash).getNextStartedActivity()) {
            assertNotEquals(NaviActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    /**
     * The app reads the wall clock (System.currentTimeMillis, which Robolectric leaves real in app
     * code): the time it stored when the app went to the background is moved back instead.
     */
    private static void backgroundFor(Activity activity, long seconds) {
        long wentAway = PrefsUtil.getLong(activity, "resumeAppTime");
        assertTrue(wentAway > 0);
        PrefsUtil.putLong(activity, "resumeAppTime", wentAway - seconds * 1000);
    }

    /**
     * Rules: refusing shows the notice and keeps the user on the agreement; leaving it without
     * agreeing ends the app; the agreement comes again on the next start until it is agreed to,
     * then no more.
     */
    @Test
    public void theAgreementComesUntilAgreedAndLeavingItEndsTheApp() {
        grantPermissions();
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent index = agreementRequest(first);
        assertNotNull(index);
        Activity page = Robolectric.buildActivity(OnePageIndexActivity.class, index).setup().get();
        page.findViewById(R.id.tv_no_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("您需要阅读并同意《隐私政策》方可使用本软件", notice.getText().toString());
        assertFalse(page.isFinishing());

        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            shadowOf(first).receiveResult(index, Activity.RESULT_CANCELED, null);
        } catch (RuntimeException expectedExit) {
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(first.isFinishing());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        index = agreementRequest(second);
        assertNotNull(index);
        shadowOf(second).receiveResult(index, Activity.RESULT_OK, null);
        assertNull(agreementRequest(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** The agreement page the splash opened for its result, or null. */
    private static Intent agreementRequest(Activity splash) {
        for (ShadowActivity.IntentForResult i = shadowOf(splash).getNextStartedActivityForResult(); i != null;
                i = shadowOf(splash).getNextStartedActivityForResult()) {
            if (OnePageIndexActivity.class.getName().equals(i.intent.getComponent().getClassName())) {
                return i.intent;
            }
        }
        return null;
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** The splash screens started from this activity so far, the last one (or null); clears the list. */
    private static Intent drain(Activity activity) {
        Intent splash = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && SplashActivity.class.getName().equals(i.getComponent().getClassName())) {
                splash = i;
            }
        }
        return splash;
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
