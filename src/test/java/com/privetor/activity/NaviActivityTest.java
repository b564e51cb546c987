package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.adapter.CarListAdapter;
import com.ralrevel.toc.module.dialog.GeneralDialogFragment;
import com.ralrevel.toc.module.keepValue.KeepValueActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J04: the main tab host opens the tab that the intent names, and switches tabs by tag; J61: its pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class NaviActivityTest {

    private NaviActivity start(Intent intent) {
        return Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
    }

    @Test
    public void theFragmentExtraOrNoneOrAnUnknownTagChooseTheTab() {
        Intent base = new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class);
        assertEquals("SellCarFragmentA", start(new Intent(base).putExtra("fragment", "SellCarFragmentA")).getCurrentFragmentTag());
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

    /** A new start shows the server's activity pop-up; a tap on its picture closes it and opens its link. */
    @Test
    public void aNewStartShowsTheServersPopUpWhosePictureOpensItsLink() {
        NaviActivity navi = start(new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class));
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment") != null);
        GeneralDialogFragment popUp = (GeneralDialogFragment) navi.getSupportFragmentManager().findFragmentByTag("GeneralDialogFragment");
        View picture = popUp.requireView().findViewById(R.id.iv_content);
        waitFor(picture::hasOnClickListeners);

        picture.performClick();
        waitFor(() -> !popUp.isAdded());
        Screens.next(KeepValueActivity.class);
    }
}
