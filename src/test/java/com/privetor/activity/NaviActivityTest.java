package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privetor.adapter.CarListAdapter;
import com.privetor.data.CarInfo;
import com.privetor.fragment.CarFragment;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.module.dialog.GeneralDialogFragment;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main tab host opens the tab that the intent names, and switches tabs by tag; its pop-ups; the update check. */
@RunWith(AppTestRunner.class)
public class NaviActivityTest {

    private NaviActivity start(Intent intent) {
        return Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
    }

    @Test
    public void theFragmentExtraOrNoneOrAnUnknownTagChooseTheTab() {
        Intent base = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class);
        NaviActivity sell = start(new Intent(base).putExtra("fragment", "SellCarFragmentA"));
        assertEquals("SellCarFragmentA", sell.getCurrentFragmentTag());
        assertTrue(sell.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden());
        assertEquals("HomeFragment", start(new Intent(base)).getCurrentFragmentTag());
        assertEquals("HomeFragment", start(new Intent(base).putExtra("showFragment", "NoSuchTab")).getCurrentFragmentTag());
        NaviActivity navi = start(new Intent(base));
        navi.switchFragment("FindFragment");
        assertEquals("FindFragment", navi.getCurrentFragmentTag());
    }

    /** The buy tab, opened with no filter set, lists the cars for sale that the server sends. */
    @Test
    public void theBuyTabListsTheCarsForSale() {
        NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
        navi.switchFragment("CarFragment");
        assertEquals("CarFragment", navi.getCurrentFragmentTag());
        waitFor(() -> {
            RecyclerView list = navi.findViewById(R.id.car_list);
            return list != null && !((CarListAdapter) list.getAdapter()).getCars().isEmpty();
        });
    }

    /** A second price range picked while the first one's cars are still loading is the one the buy tab lists. */
    @Test
    public void aPriceRangePickedWhileTheLastOneLoadsIsTheOneListed() {
        NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
        navi.switchFragment("CarFragment");
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("CarFragment") != null);
        View used = null;
        for (Fragment f : navi.getSupportFragmentManager().findFragmentByTag("CarFragment").getChildFragmentManager().getFragments()) {
            used = f instanceof CarFragment ? f.getView() : used;
        }
        CarListAdapter cars = (CarListAdapter) ((RecyclerView) used.findViewById(R.id.car_list)).getAdapter();
        waitFor(() -> !cars.getCars().isEmpty());

        pickPrice(used, R.id.rb_price4);
        pickPrice(used, R.id.rb_price5);
        TradeScreens.waitFor(() -> !cars.getCars().isEmpty() && cars.getCars().stream().allMatch(car ->
                        Double.parseDouble(car.getCarPrice()) >= 10 && Double.parseDouble(car.getCarPrice()) <= 15),
                () -> cars.getCars().stream().map(CarInfo::getCarPrice).collect(Collectors.joining(", ")));
    }

    /** Opens the price pop-up of the buy tab's used-car list and picks this range in it. */
    private static void pickPrice(View used, int range) {
        used.findViewById(R.id.lin_price).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(range).performClick();
    }

    /** The home page's new-car entry opens the buy tab on its new-car tab; the used-car tab's search opens the search. */
    @Test
    public void theHomeNewCarEntryOpensTheBuyTabOnItsNewCarTab() {
        NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
        TextView entry = navi.findViewById(R.id.home_new_car).findViewById(R.id.tv_sub_title);
        waitFor(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("CarFragment") != null);
        View buy = navi.getSupportFragmentManager().findFragmentByTag("CarFragment").getView();
        TabLayout tabs = buy.findViewById(R.id.tab_layout);
        ViewPager pager = buy.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("新车", tabs.getTabAt(pager.getCurrentItem()).getText().toString());

        pager.setCurrentItem(0);
        buy.findViewById(R.id.iv_search).performClick();
        Intent search = shadowOf(navi).getNextStartedActivity();
        assertEquals(NewSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("buy", search.getStringExtra("category"));
    }

    /** A new start of the latest version offers no update and shows the server's activity pop-up; a tap on its picture closes it and opens its link. */
    @Test
    public void aNewStartShowsTheServersPopUpWhosePictureOpensItsLink() {
        NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment") != null);
        assertNull(updateDialog());
        GeneralDialogFragment popUp = (GeneralDialogFragment) navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment");
        View picture = popUp.requireView().findViewById(R.id.iv_content);
        waitFor(picture::hasOnClickListeners);

        picture.performClick();
        waitFor(() -> !popUp.isAdded());
        Screens.next(KeepValueActivity.class);
    }

    /** A pop-up that the server sends without a background picture shows its picture all the same. */
    @Test
    public void aPopUpWithoutABackgroundPictureShowsItsPicture() {
        JsonObject sent = StubServer.seedArray("notify_dialogs").get(0).getAsJsonObject();
        JsonElement background = sent.remove("bg_image");
        try {
            NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
            waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment") != null);
            GeneralDialogFragment popUp = (GeneralDialogFragment) navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment");
            waitFor(() -> popUp.getView() != null && popUp.getView().findViewById(R.id.iv_content).hasOnClickListeners());
        } finally {
            sent.add("bg_image", background);
        }
    }

    /** A start of a version older than the server's latest shows the update dialog; its button opens the update link. */
    @Test
    public void aStartWithAnUpdateOfferedShowsTheUpdateDialogWhoseButtonOpensTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.8.7.0";
        NaviActivity navi = start(new Intent(app, NaviActivity.class));
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("新版本上线", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("3.8.8.18", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());

        dialog.findViewById(R.id.btn_update_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent view = shadowOf(navi).getNextStartedActivity();
        while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(navi).getNextStartedActivity();
        }
        assertTrue(String.valueOf(view), view != null && view.getDataString().endsWith("/h5pages/app_download"));
    }

    /** An optional update closed with the back key lets the start go on to the server's pop-up. */
    @Test
    public void anOptionalUpdateClosedWithBackGoesOnToTheServersPopUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.8.7.0";
        NaviActivity navi = start(new Intent(app, NaviActivity.class));
        waitFor(() -> updateDialog() != null);
        updateDialog().onBackPressed();
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment") != null);
    }

    /** The update dialog on show, or null. */
    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_update_confirm) != null) {
                return dialog;
            }
        }
        return null;
    }
}
