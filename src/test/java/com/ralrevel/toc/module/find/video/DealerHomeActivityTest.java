/*
 * Covers the dealer home page opened by dealer id, and the video sell-car list opened through the
 * router's native scheme. It also covers the guide and login flow behind the my-video buttons, and
 * MyReportActivity returning a paid report. Screens open with Robolectric builders; the activities
 * they start are picked up with waitForStart and then built in turn. videoList finds the video
 * list fragment, which can sit inside a tab's child fragment managers.
 */
package com.ralrevel.toc.module.find.video;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.QueryJobs.waitForStart;
import static com.privetor.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.branerio.library.RefreshLayout;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivity;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.MoreActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.helper2.AppCheckHelper;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The video sell-car list (its link), a dealer's home page, and the reports a video may show. */
@RunWith(AppTestRunner.class)
public class DealerHomeActivityTest {

    @Test
    public void dealerHomeShowsTheDealerAndItsVideos() {
        // Dealer id "1" is the stub dealer whose name, video count and location the waits below
        // expect.
        DealerHomeActivity page = Robolectric.buildActivity(DealerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DealerHomeActivity.class).putExtra("dealer_id", "1")).setup().get();
        await(page.getWindow().getDecorView(), () -> "京诚二手车".contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText()));
        // The sell-car label joins the word and the dealer's video count, here one video.
        await(() -> "视频卖车 1".contentEquals(((TextView) page.findViewById(R.id.tv_sell_car)).getText()));
        await(() -> ((TextView) page.findViewById(R.id.dt_location)).getText().toString().equals("北京 北京市朝阳区汽车城8号"));
    }

    @Test
    public void theLinkOpensTheVideoListWhereADealerFindsItsOwnPage() {
        // The dealer's own account (the phone the dealer gave).
        LoginActivityTest.login("13700000001");
        await(() -> !AppCheckHelper.INSTANCE.isAppCheckPassed());
        // NaviActivity needs no extras here; the route below decides what it shows.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class).setup().get();
        // The route URL is the native scheme plus "sell_car_video", the link under test.
        RouteBuilder.Companion.create(navi).url(Router.nativeScheme + "sell_car_video").open();
        View screen = navi.getWindow().getDecorView();
        await(screen, () -> videoList(navi.getSupportFragmentManager()) != null);
        RecyclerView videos = ((RefreshLayout) videoList(navi.getSupportFragmentManager()).requireView().findViewById(R.id.rl_video_list)).getRecyclerView();
        // Waits both for a video row and for the guide's dismiss button, since the guide covers
        // the list on first view.
        await(screen, () -> text(laidOut(videos), "2019款 1.5L 自动舒适版") != null && text(screen, "我知道了") != null);
        // The guide is dismissed before the my-video entry is tapped.
        text(screen, "我知道了").performClick();
        navi.findViewById(R.id.ll_my_video).performClick();

        // waitForStart returns the intent navi used to start the dealer home, which is then built
        // as a real activity.
        DealerHomeActivity home = Robolectric.buildActivity(DealerHomeActivity.class, waitForStart(navi, DealerHomeActivity.class)).setup().get();
        // Only the logged-in dealer's own home shows the share button, so its label shows that the
        // page opened for this account.
        await(home.getWindow().getDecorView(), () -> "分享给客户".contentEquals(((TextView) home.findViewById(R.id.tv_share)).getText()));
    }

    /** A dealer who has seen the guide, then logged out, taps the video button: once logged in, the picker opens. */
    @Test
    public void aLoggedOutDealerWhoSawTheGuideGetsThePickerAfterLoggingIn() {
        LoginActivityTest.login("13700000001");
        await(() -> !AppCheckHelper.INSTANCE.isAppCheckPassed());
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "FindFragment")).setup().get();
        View screen = navi.getWindow().getDecorView();
        await(screen, () -> text(screen, "视频卖车") != null);
        ((View) text(screen, "视频卖车").getParent()).performClick(); // its tab in the circle
        await(screen, () -> text(screen, "我知道了") != null);
        text(screen, "我知道了").performClick();
        // Logging out through MoreActivity's button leaves navi open with the guide already seen.
        Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.btn_logout).performClick();

        ((View) navi.findViewById(R.id.ll_my_video).getParent()).findViewById(R.id.iv_video).performClick();
        // Logging in on that started login screen lets the tapped action continue, which opens the
        // picker popup.
        LoginActivityTest.login(waitForStart(navi, LoginActivity.class), "13700000001");
        // The picker is recognised as the latest popup window whose content holds the album
        // option.
        await(screen, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album) != null);
    }

    /** The video sell-car list among the fragments the tabs hold, once it is shown. */
    private static Fragment videoList(FragmentManager fm) {
        // Depth-first: a fragment counts only if it is a VideoSellCarListFragment with a created
        // view, otherwise its child fragments are searched.
        for (Fragment f : fm.getFragments()) {
            Fragment found = f instanceof VideoSellCarListFragment && f.getView() != null ? f : videoList(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        // Returns null when no shown list exists yet, which is why callers wait on it.
        return null;
    }

    @Test
    public void aUserPicksAPaidReportOfTheCarsSeries() {
        LoginActivityTest.login("13800011114");
        // A paid maintenance-record order on a 朗逸 (by its VIN's maker), and one not paid.
        java.util.List<com.google.gson.JsonObject> orders = StubServer.userByTel("13800011114", false).list("orders");
        // Each pair is an order id and its paid flag: M9101 paid, M9102 unpaid.
        for (String[] o : new String[][]{{"M9101", "true"}, {"M9102", "false"}}) {
            // The VIN ends with the id's characters from index 3, so M9101 gives a VIN ending "01"
            // and M9102 one ending "02".
            orders.add(StubServer.obj("order_id", o[0], "type", "mtnc", "title", "维保记录查询", "paid", Boolean.valueOf(o[1]),
                    "vin", "LSVAU2180K21234" + o[0].substring(3), "update_time", "2026-12-12 10:00:00", "params", StubServer.obj()));
        }
        // Nothing in the tree opens it (its caller, the video upload page, is missing): opened as that would, for the car's series.
        MyReportActivity page = Robolectric.buildActivity(MyReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyReportActivity.class).putExtra("series_id", "101")).setup().get();
        View screen = page.getWindow().getDecorView();
        // The list view is only looked up once the screen shows the report title, so the cast
        // below finds it.
        await(screen, () -> text(screen, "维保记录查询") != null && page.findViewById(R.id.rl_list) != null);
        RecyclerView rows = ((RefreshLayout) page.findViewById(R.id.rl_list)).getRecyclerView();
        await(screen, () -> text(laidOut(rows), "车架号：LSVAU2180K2123401") != null);
        // The unpaid order's VIN never appears, so only paid reports are offered.
        assertEquals(null, text(rows, "车架号：LSVAU2180K2123402"));

        // The first row is the paid order; tapping its button picks that report and closes the
        // page.
        rows.getChildAt(0).findViewById(R.id.tv_requery_status).performClick();
        await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The picked order's id comes back in the result intent under "order_id".
        assertEquals("M9101", shadowOf(page).getResultIntent().getStringExtra("order_id"));
    }
}
