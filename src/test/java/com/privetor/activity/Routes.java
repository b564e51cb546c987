package com.privetor.activity;

import android.app.Activity;
import android.content.Intent;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import org.robolectric.Robolectric;

/** Opens a screen the way the app's links do: the native route, from the main tabs. */
public final class Routes {

    private Routes() {
    }

    public static <T extends Activity> T open(String route, Class<T> screen) {
        Activity from = Robolectric.buildActivity(NaviActivity.class).setup().get();
        RouteBuilder.Companion.create(from).url(Router.nativeScheme + route).open();
        Intent intent = Screens.next(screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
