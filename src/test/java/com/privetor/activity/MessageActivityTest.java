package com.privetor.activity;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.next;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.privetor.stub.server.StubServer;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The older message centre: a row gathers the unread messages of its types and opens their list. */
@RunWith(AppTestRunner.class)
public class MessageActivityTest {

    @Test
    public void thePriceRowCountsItsUnreadMessagesAndOpensThePriceList() {
        LoginActivityTest.login("13800006667");
        List<JsonObject> messages = StubServer.userByTel("13800006667", false).list("messages");
        messages.add(StubServer.obj("id", "9101", "type", "PRICE_MSG", "category", "调价消息", "t", "降价",
                "content", "您关注的朗逸降价了。", "dateString", StubServer.now(), "url", "", "picUrl", "",
                "needLogin", true, "version", "1", "jsonC", "", "read", false));

        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await(centre.getWindow().getDecorView(), () -> "1".contentEquals(centre.tvPriceCount.getText()));
        assertEquals("您关注的朗逸降价了。", centre.tvPriceRecent.getText().toString());
        assertEquals("", centre.tvSysRecent.getText().toString());

        centre.rlPrice.performClick();
        assertEquals(1, next(MessageListActivity.class).getIntExtra("msg_type", -1));
    }
}
