/*
 * Follows a tap on an IM offline push through the screens it starts. IMOffLinePushActivity is
 * built with the push Intent and starts NaviActivity. The test builds NaviActivity from that
 * Intent in turn, then reads the IM screen it starts. A push whose "ext" JSON names a peer leads
 * to ChatActivity with the peer and nick name as extras; a push without "ext" leads to
 * SessionActivity.
 */
package com.ralrevel.price.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.privetor.activity.NaviActivity;
import com.ralrevel.toc.module.im.ChatActivity;
import com.ralrevel.toc.module.im.SessionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** A tap on an IM offline push opens the chat it came from, through the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class IMOffLinePushActivityTest {

    /** The next screen started in the given package (start-up may open other pages too). */
    private static Intent next(String pkg) {
        Intent next;
        // Started Intents are consumed in order, and ones with no component or outside the package
        // are skipped. The loop expects a match to be queued, because a null from an empty queue
        // ends in an exception.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next.getComponent() == null || !next.getComponent().getClassName().startsWith(pkg));
        return next;
    }

    private static Intent through(Intent push) {
        Robolectric.buildActivity(IMOffLinePushActivity.class, push).setup();
        // Robolectric records started Intents but does not create their activities, so each hop is
        // built by hand from the Intent it recorded.
        Intent navi = next("com.privetor.activity.");
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        Robolectric.buildActivity(NaviActivity.class, navi).setup();
        return next("com.ralrevel.toc.module.im.");
    }

    @Test
    public void aPushWithItsChatOpensTheChatAndOneWithoutOpensTheConversations() {
        ShadowBuild.setManufacturer("HUAWEI");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class)
                .putExtra("ext", "{\"identifier\":\"dealer_1\",\"nick_name\":\"诚信车行\",\"conversation_type\":1}");
        Intent chat = through(push);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("dealer_1", chat.getStringExtra("peer"));
        assertEquals("诚信车行", chat.getStringExtra("name"));

        // The first pass has already consumed its Intents, so this pass reads only what the second
        // push starts.
        Intent list = through(new Intent(RuntimeEnvironment.getApplication(), IMOffLinePushActivity.class));
        assertEquals(SessionActivity.class.getName(), list.getComponent().getClassName());
    }
}
