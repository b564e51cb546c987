package com.ralrevel.toc.module.home.v2;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.ValuationPages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J05: the home tab shows the server's modules, and its buttons open their pages. */
@RunWith(AppTestRunner.class)
public class HomeV2FragmentTest {

    @Test
    public void homeTabShowsTheTopButtonsAndTheValuationButtonOpensTheValuationTab() {
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class)).setup();
        NaviActivity navi = controller.get();
        RecyclerView buttons = navi.findViewById(R.id.rv_top_list);
        waitFor(() -> buttons.getAdapter() != null && buttons.getChildCount() > 0);
        assertEquals(4, buttons.getAdapter().getItemCount());
        TextView first = buttons.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("免费估值", first.getText().toString());
        // The bottom list's used cars are drawn as rows.
        RecyclerView[] cars = new RecyclerView[1];
        waitFor(() -> (cars[0] = carRows(navi.getSupportFragmentManager())) != null && cars[0].getChildCount() > 0);

        buttons.getChildAt(0).performClick();
        Intent next = ValuationPages.next(NaviActivity.class);
        controller.newIntent(next);
        assertEquals("QuickAssessFragment", navi.getCurrentFragmentTag());
    }

    private static RecyclerView carRows(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            RecyclerView found = f instanceof com.ralrevel.toc.module.home.v2.module.bottom_list.HomeCarListFragment && f.getView() != null
                    ? f.getView().findViewById(R.id.rv_list) : carRows(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
