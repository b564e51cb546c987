package com.ralrevel.toc.module.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.privetor.activity.NaviActivity;
import com.privetor.util.ActivityStack;
import com.ralrevel.toc.module.integral.PointShopActivity;
import com.ralrevel.toc.module.splash.SplashActivity;
import com.ralrevel.toc.nav.Router;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dealer:// deep link, resolved from the manifest, reaches the page of its route. */
@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {

    /** The last screen of the class started since the previous call (or null); clears the list. */
    private static Intent started(Class<?> screen) {
        // Stays null if no queued start names the class, so callers that dereference the result
        // fail there with a NullPointerException.
        Intent found = null;
        // Reads until the queue is empty, so a match found early is replaced by any later one and
        // nothing is left over for the next call.
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // Implicit intents carry no component and are skipped rather than compared.
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void aDeepLinkGoesThroughTheStartOrTheOpenTabsToItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        String route = Router.nativeScheme + "credit_store";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dealer://" + route)).addCategory(Intent.CATEGORY_BROWSABLE);
        // If no manifest filter matches the link this is null, and the next line fails on
        // target.activityInfo.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(TempActivity.class.getName(), target.activityInfo.name);
        // Makes the link explicit, so the screens built below receive exactly the intent the
        // system would have delivered to TempActivity.
        link.setClassName(app, target.activityInfo.name);

        // Screens of earlier tests in this process stay on the app's stack: start from none.
        ActivityStack.getActivities().clear();
        Robolectric.buildActivity(TempActivity.class, link).setup();
        assertEquals(route, started(SplashActivity.class).getStringExtra("router"));

        // With a tab screen now built, the same link is expected to reach the tabs rather than the
        // start screen.
        Robolectric.buildActivity(NaviActivity.class).setup();
        // No started intent names java.lang.Object, so this only empties the queue of whatever
        // NaviActivity started on its own.
        started(Object.class);
        Robolectric.buildActivity(TempActivity.class, link).setup();
        Intent tabs = started(NaviActivity.class);
        assertEquals(route, tabs.getStringExtra("router"));
        // Building the tabs from the forwarded intent lets its "router" extra be acted on, which
        // should start the point shop.
        Robolectric.buildActivity(NaviActivity.class, tabs).setup();
        assertNotNull(started(PointShopActivity.class));
    }
}
