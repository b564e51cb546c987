/*
 * Opens NaviActivity on the FindFragment once the start-up check reports the app is not under
 * review. It first waits for a known post in the circle list, then selects the second tab. There
 * it waits for an article and the my-car entry in its list. The await overload taking the decor
 * view keeps waiting on that screen's own views.
 */
package com.ralrevel.toc.module.find;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.Screens.listed;
import static com.privetor.activity.Screens.text;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.ralrevel.toc.helper2.AppCheckHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Discover tab: the car-friend circle first; its 用车 page with the my-car entry and the articles. */
@RunWith(AppTestRunner.class)
public class FindFragmentTest {

    @Test
    public void discoverTabShowsTheCircleThenTheArticles() {
        // The app's start-up check: a user's app is not under review.
        await(() -> !AppCheckHelper.INSTANCE.isAppCheckPassed());
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "FindFragment")).setup().get();
        View screen = navi.getWindow().getDecorView();
        assertTrue(navi.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden()); // not drawn under it
        // The circle list sits in a different refresh layout class from the 用车 tab's list below,
        // so each is unwrapped with its own getter.
        RecyclerView circle = ((com.branerio.library.RefreshLayout) navi.findViewById(R.id.refresh_list)).getRecyclerView();
        await(screen, () -> text(laidOut(circle), "朗逸开了三年的感受") != null);

        ((TabLayout) navi.findViewById(R.id.tablayout)).getTabAt(1).select();
        ListView list = ((RefreshLayout) navi.findViewById(R.id.rl_user_car_list)).getListView();
        // Both texts must appear: the article row and the add-car entry share one ListView.
        await(screen, () -> listed(list, "二手车过户需要准备哪些材料") && listed(list, "添加爱车"));
    }
}
