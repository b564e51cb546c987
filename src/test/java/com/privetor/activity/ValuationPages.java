package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import com.ralrevel.toc.util.PrefsUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Support of the valuation tests: a logged-in user, and the pages the app starts. */
public final class ValuationPages {

    private ValuationPages() {
    }

    /** A user logged in by SMS code: known to the stand-in server, and stored as the app's login stores it. */
    public static StubServer.User login(String tel) {
        StubServer.User user = StubServer.userByTel(tel, true);
        user.loggedIn = true;
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "userid", String.valueOf(user.id));
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "username", tel);
        return user;
    }

    /**
     * The next page of the class that was started (passing over the pages start-up opens by itself,
     * such as the role selection of a new user), waiting up to 10 s.
     */
    public static Intent next(Class<? extends Activity> page) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(page)) != null);
        return found[0];
    }

    /** The page of the class among those started so far, or null (the others are passed over). */
    public static Intent started(Class<? extends Activity> page) {
        Intent found = null;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && found == null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            found = i.getComponent() != null && page.getName().equals(i.getComponent().getClassName()) ? i : null;
        }
        return found;
    }

    /** Opens the app's route from the main tabs and creates the page it starts. */
    public static <T extends Activity> T openRoute(String route, Class<T> page) {
        Activity host = Robolectric.buildActivity(NaviActivity.class).setup().get();
        RouteBuilder.Companion.create(host).url(Router.nativeScheme + route).start();
        Intent intent = next(page);
        return Robolectric.buildActivity(page, intent).setup().get();
    }
}
