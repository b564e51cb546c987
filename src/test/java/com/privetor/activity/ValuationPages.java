package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import com.ralrevel.toc.util.PrefsUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Waits up to 10 s for the condition, letting the main thread's clock run on (delayed posts run too). */
    public static void await(BooleanSupplier done) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * The stand-in server's orders of the user, newest last, read as JSON in this class loader (the
     * server's own Gson objects belong to another).
     */
    public static List<JsonObject> orders(String tel) {
        List<JsonObject> list = new ArrayList<>();
        for (Object order : (List) StubServer.userByTel(tel, true).list("orders")) {
            list.add(JsonParser.parseString(order.toString()).getAsJsonObject());
        }
        return list;
    }

    /** The payment provider telling the stand-in server that the order is paid (tests only). */
    public static void paid(String tel, String orderId) throws ReflectiveOperationException {
        for (Object order : (List) StubServer.userByTel(tel, true).list("orders")) {
            if (order.toString().contains("\"order_id\":\"" + orderId + "\"")) {
                order.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(order, "paid", true);
            }
        }
    }

    /** Opens the app's route from the main tabs and creates the page it starts. */
    public static <T extends Activity> T openRoute(String route, Class<T> page) {
        Activity host = Robolectric.buildActivity(NaviActivity.class).setup().get();
        RouteBuilder.Companion.create(host).url(Router.nativeScheme + route).start();
        Intent intent = next(page);
        return Robolectric.buildActivity(page, intent).setup().get();
    }
}
