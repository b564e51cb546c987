/*
 * Checks under Robolectric how links given to RouteBuilder become started screens. Each case
 * empties the application's queue of started activities, opens one link, and reads the next
 * started Intent. The first test checks the target class and extras of three native-scheme routes
 * and of a plain tel: link. The second test starts the tab screen from a route and then switches
 * its tab from inside it.
 */
package com.ralrevel.toc.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.privetor.activity.NaviActivity;
import com.ralrevel.toc.module.topic.TopicListActivity;
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: the route table hands a link's values to the page it names, and tab routes pick the tab. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * Emptying the queue first means the returned Intent is the one this link started, not one
     * left over from setup or from an earlier link.
     */
    private static Intent open(Context context, String link) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drop screens started before this link.
        }
        assertTrue(RouteBuilder.Companion.from(context).open(link));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aLinksValuesReachThePageUnderTheNamesItReads() {
        Context host = Robolectric.buildActivity(Activity.class).setup().get(); // a screen the links are on
        Intent topic = open(host, Router.nativeScheme + "topic_detail?topic_uuid=t-7");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The link carries topic_uuid but the page reads uuid, so this checks that the route
        // renames the value.
        assertEquals("t-7", topic.getStringExtra("uuid"));

        Intent videos = open(host, Router.nativeScheme + "video_list?topic_column_id=5");
        assertEquals(TopicListActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("5", videos.getStringExtra("topic_column_id"));
        // The video flag is not in the link; the video_list route adds it itself.
        assertTrue(videos.getBooleanExtra("video", false));

        // common_router opens whatever class its Android parameter names.
        Intent byName = open(host, Router.nativeScheme + "common_router?Android=" + TopicListActivity.class.getName());
        assertEquals(TopicListActivity.class.getName(), byName.getComponent().getClassName());

        // A link outside the native scheme is still handled, as an ACTION_VIEW Intent with the
        // link as its data.
        Intent other = open(host, "tel:10086");
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:10086", other.getDataString());
        assertFalse(Router.isRouteUrl(Router.nativeScheme + "no_such_page"));
    }

    @Test
    public void aTabRouteOpensTheTabsOnItOrSwitchesTheOpenTabs() {
        // The link is opened from the application context, not from an Activity.
        Intent tabs = open(RuntimeEnvironment.getApplication(), Router.nativeScheme + "car_filter");
        assertEquals(NaviActivity.class.getName(), tabs.getComponent().getClassName());
        // NaviActivity is built with the started Intent, so it picks its tab from the route as a
        // real start would.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, tabs).setup().get();
        assertEquals("CarFragment", navi.getCurrentFragmentTag());

        RouteBuilder.Companion.from(navi).open(Router.nativeScheme + "car_fans_circle");
        // The new tab shows only after the main looper is idled, so the switch is posted rather
        // than done inside open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FindFragment", navi.getCurrentFragmentTag());
    }
}
