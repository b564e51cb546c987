/*
 * Drives a logged-in user through the message centre. A message is planted in the stub server's
 * user record, and the Mine tab's message row opens the centre. The category row opens that
 * category's list, passing the category's type as the msg_keys extra. Showing the list marks the
 * message read in the server list, and the three delete buttons remove it until the empty-record
 * view appears.
 */
package com.ralrevel.toc.module.message;

import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.Screens.next;
import static com.privetor.activity.Screens.text;
import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.stub.server.StubServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message centre (from the Mine tab), its categories, a category's messages (read when shown), deleting them. */
@RunWith(AppTestRunner.class)
public class MessageActivityTest {

    @Test
    public void userReadsAndDeletesTheMessagesOfACategory() {
        LoginActivityTest.login("13800006666");
        // This is the server's own list, so later reads of it see the read flag and the deletion
        // that the app caused.
        List<JsonObject> messages = StubServer.userByTel("13800006666", false).list("messages");
        // The message is planted unread with type sell, so the centre's category count reads one
        // and the list screen must receive sell as its key.
        messages.add(StubServer.obj("id", "9001", "type", "sell", "category", "卖车消息", "t", "卖车信息已提交",
                "content", "您的卖车信息已提交给2个平台。", "dateString", StubServer.now(), "url", "", "picUrl", "",
                "needLogin", true, "version", "1", "jsonC", "", "read", false));

        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        navi.findViewById(R.id.lin_message).performClick(); // the Mine tab's 我的消息 row
        // next() returns the Intent that the click started, so building the activity from it opens
        // the centre as the app would.
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, next(MessageActivity.class)).setup().get();
        // The category label carries its count after two spaces, so waiting on the full label also
        // waits for the centre's data to load.
        waitFor(() -> text(centre.getWindow().getDecorView(), "卖车消息  (1)") != null);
        ((View) text(centre.getWindow().getDecorView(), "卖车消息").getParent()).performClick();
        Intent next = next(MessageListActivity.class);
        assertEquals("sell", next.getStringExtra("msg_keys"));

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.message_list);
        waitFor(() -> text(laidOut(rows), "您的卖车信息已提交") != null);
        // Index 0 is the planted message; the emptiness check at the end shows that it was the
        // only one.
        assertTrue(messages.get(0).get("read").getAsBoolean());

        // The three clicks run in order: the right-hand button, the row's icon, then the confirm
        // button.
        list.findViewById(R.id.right1).performClick();
        list.findViewById(R.id.icon3).performClick();
        list.findViewById(R.id.confirmDelete).performClick();
        // Waiting for the no-record view gives the delete time to finish before the server list is
        // checked.
        waitFor(() -> list.findViewById(R.id.rl_no_record).getVisibility() == View.VISIBLE);
        assertTrue(messages.isEmpty());
    }
}
