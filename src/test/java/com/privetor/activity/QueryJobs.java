package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import com.ralrevel.toc.util.PrefsUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the query, loan and order tests share: a logged-in user, opening a route, the next screen. */
public final class QueryJobs {
    private QueryJobs() {
    }

    /** A user logged in by SMS code: known to the stand-in server, and stored by the app as its login stores it. */
    public static StubServer.User login(String tel) {
        StubServer.User user = StubServer.userByTel(tel, true);
        user.loggedIn = true;
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.put(app, "userid", String.valueOf(user.id));
        PrefsUtil.put(app, "username", tel);
        return user;
    }

    /** The user's orders on the server, oldest first, read into this class loader's JSON (the server keeps its own). */
    public static java.util.List<com.google.gson.JsonObject> orders(StubServer.User user) {
        java.util.List<com.google.gson.JsonObject> list = new java.util.ArrayList<>();
        for (Object order : (java.util.List<?>) user.list("orders")) {
            list.add(com.google.gson.JsonParser.parseString(order.toString()).getAsJsonObject());
        }
        return list;
    }

    /** Records the payment of the user's order, as the pay provider's notice would (tests only). */
    public static void markPaid(StubServer.User user, String orderId) throws Exception {
        for (Object order : (java.util.List<?>) user.list("orders")) {
            if (order.toString().contains("\"order_id\":\"" + orderId + "\"")) {
                order.getClass().getMethod("addProperty", String.class, Boolean.class).invoke(order, "paid", true);
            }
        }
    }

    /** Creates the user's order for this car at the create path, dated back to a day long past, as if it had been left unpaid since (tests only). */
    public static void closedOrder(StubServer.User user, String createPath, java.util.Map<String, String> car) throws Exception {
        String orderId = com.privetor.api.ApiClient.postJson(false, com.privetor.api.ApiClient.TYPE_APP, createPath, car)
                .toBlocking().first().getAsJsonObject("data").get("order_id").getAsString();
        for (Object order : (java.util.List<?>) user.list("orders")) {
            if (order.toString().contains("\"order_id\":\"" + orderId + "\"")) {
                order.getClass().getMethod("addProperty", String.class, String.class).invoke(order, "add_time", "2000-01-01 00:00:00");
            }
        }
    }

    /** Taps a closed order's row, confirms its re-query, and builds the query screen it opens again. */
    public static <T extends Activity> T queryAgain(android.view.View row, Class<T> screen) {
        row.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        return Robolectric.buildActivity(screen, waitForStart((Activity) row.getContext(), screen)).setup().get();
    }

    /** Opens the app's native route (as a banner, push or link does) and builds the screen it starts. */
    public static <T extends Activity> T route(String key, Class<T> expected) {
        Application app = RuntimeEnvironment.getApplication();
        RouteBuilder.Companion.from(app).url(Router.nativeScheme + key).start();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the screen to start the next activity of this class (replies come on network threads). */
    public static Intent waitForStart(Activity from, Class<?> next) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && next.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps "confirm" on the agreement dialog the query screens show on a first visit. */
    public static void agree(androidx.fragment.app.FragmentActivity activity, String tag) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.requireView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Puts a top banner with no event at this position, linking to the sell page; taps it on the routed screen. */
    public static void tapTopBanner(String position, String key, Class<? extends androidx.fragment.app.FragmentActivity> screen,
            String agreement) {
        com.google.gson.JsonObject banner = StubServer.obj("position", position, "city_id", 0,
                "image", "/pic/banner/sale_car_1.jpg", "route", "sell_my_car", "need_login", 0);
        StubServer.seedArray("banners").add(banner);
        try {
            androidx.fragment.app.FragmentActivity activity = route(key, screen);
            agree(activity, agreement);
            waitFor(() -> activity.findViewById(R.id.iv_head).hasOnClickListeners());
            click(activity, R.id.iv_head);
            waitForStart(activity, SellCarActivity.class);
        } finally {
            StubServer.seedArray("banners").remove(banner);
        }
    }

    /** Whether the screen has started an activity of this class (start-up may start others meanwhile). */
    public static boolean started(Activity from, Class<?> next) {
        boolean found = false;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            found |= i.getComponent() != null && next.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /** Taps the view that opens the licence camera and hands it a photo of the licence of this VIN (the stand-in reads the VIN on it). */
    public static void licencePhoto(Activity screen, int id, String vin) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen, id);
        waitForStart(screen, com.privetor.activity.comstoncamera.VinCameraActivity.class);
        com.ralrevel.toc.helper2.VinRecognizer.INSTANCE.getListener()
                .onPicCaptured(com.ralrevel.toc.module.myCar.EditMyCarActivityTest.licencePhoto(vin), "1");
    }

    /** Taps the screen's records button: the orders screen opens on the tab of this title; its first row once listed. */
    public static android.view.View firstRecord(Activity screen, int button, String tab) {
        click(screen, button);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, waitForStart(screen, MyOrderActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabs = orders.findViewById(R.id.Coupon_tablayoutID);
        assertEquals(tab, tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        androidx.fragment.app.Fragment shown = com.ralrevel.toc.util.FragmentArgumentsKt.getFragment(
                (androidx.viewpager.widget.ViewPager) orders.findViewById(R.id.MyOrder_viewpagerID), orders.getSupportFragmentManager());
        androidx.recyclerview.widget.RecyclerView list = shown.requireView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
