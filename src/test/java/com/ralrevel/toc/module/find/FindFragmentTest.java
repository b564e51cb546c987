package com.ralrevel.toc.module.find;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.listed;

import android.content.Intent;
import android.widget.ListView;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J44: the Discover tab: the 用车 page with its articles. */
@RunWith(AppTestRunner.class)
public class FindFragmentTest {

    @Test
    public void discoverTabShowsTheArticles() {
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "FindFragment")).setup().get();
        await(() -> navi.findViewById(R.id.rl_user_car_list) != null);
        ListView list = ((RefreshLayout) navi.findViewById(R.id.rl_user_car_list)).getListView();
        await(() -> listed(list, "二手车过户需要准备哪些材料"));
    }
}
