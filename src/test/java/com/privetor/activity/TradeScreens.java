package com.privetor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the selling/buying tests share: opening routes and screens, logging in, reading what a screen shows. */
public final class TradeScreens {

    private TradeScreens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits (up to 10 s) for the network threads and the main looper until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitFor, and on a time-out tells what the screen showed instead. */
    public static void waitFor(BooleanSupplier done, java.util.function.Supplier<String> shown) {
        try {
            waitFor(done);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; shown: " + shown.get());
        }
    }

    /** Lets the network threads and the main looper run for about this long. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens an in-app route the way the app does (from no screen) and returns the intent it started. */
    public static Intent route(String key, Object... extras) {
        start(app(), key, extras);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens an in-app route from a screen (a banner or button of it) and returns the intent it started. */
    public static Intent route(Activity from, String key, Object... extras) {
        start(from, key, extras);
        return next(from);
    }

    private static void start(android.content.Context context, String key, Object... extras) {
        RouteBuilder builder = RouteBuilder.Companion.from(context).url(Router.nativeScheme + key);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            builder.put((String) extras[i], extras[i + 1]);
        }
        builder.start();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next activity that this one started, or null. */
    public static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs a phone number in by SMS code on the app's login page (LoginActivityTest.login). */
    public static void login(String tel) {
        LoginActivityTest.login(tel);
    }

    /** The texts of all the rows a recycler view's adapter makes, a row a line. */
    public static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            sb.append(texts(row(list, i)).replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    /** The row a recycler view's adapter makes for this position, bound as the list binds it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The visible texts of a screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
