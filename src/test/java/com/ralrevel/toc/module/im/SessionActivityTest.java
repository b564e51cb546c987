/*
 * Two chat tests against the stub IM and HTTP servers. The first starts from a dealer's page and
 * logs in through the login screen that the chat button opens. It then sends a text in the chat
 * screen and checks that the session list shows both the text and the dealer's name. The second
 * seeds 21 messages in one conversation and marks the newest deleted. It checks that the chat
 * screen first shows 19 and pages in one more when scrolled to the top.
 */
package com.ralrevel.toc.module.im;

import static com.privetor.activity.QueryJobs.waitForStart;
import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.laidOut;
import static com.privetor.activity.Screens.listed;
import static com.privetor.activity.Screens.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.branerio.imui.ui.IMUI;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivity;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.module.find.video.DealerHomeActivity;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A chat with a dealer, from its page: the message sent shows in the chat and in the user's chat list, under the dealer's name. */
@RunWith(AppTestRunner.class)
public class SessionActivityTest {

    @Test
    public void userWritesToADealerFromItsPageAndTheChatIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the app's SDK layer before any activity is built. Both tests need it for the
        // IM calls.
        AppInitializer.init();
        DealerHomeActivity dealer = Robolectric.buildActivity(DealerHomeActivity.class,
                new Intent(app, DealerHomeActivity.class).putExtra("dealer_id", "1")).setup().get();
        View chatButton = dealer.findViewById(R.id.tv_chat);
        await(dealer.getWindow().getDecorView(), () -> chatButton.getVisibility() == View.VISIBLE);
        chatButton.performClick(); // 在线聊
        // A user who is not logged in is sent to the login screen first. Logging in there lets the
        // dealer page go on to start the chat.
        LoginActivityTest.login(waitForStart(dealer, LoginActivity.class), "13800013333");

        Intent next = waitForStart(dealer, ChatActivity.class);
        // The chat's peer is the dealer's IM account id, which is d1 for dealer 1 in the stub
        // data.
        assertEquals("d1", next.getStringExtra("peer"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        IMUI imui = chat.findViewById(R.id.im_ui);
        imui.getInputUI().getEt_text().setText("这台车还在卖吗");
        text(imui, "发送").performClick();
        // The message list is IMUI's first child. The await lays it out on each check so the sent
        // text can be found among its rows.
        RecyclerView messages = (RecyclerView) imui.getChildAt(0);
        await(imui, () -> text(laidOut(messages), "这台车还在卖吗") != null);

        SessionActivity sessions = Robolectric.buildActivity(SessionActivity.class).setup().get();
        // The session list lives inside the refresh layout, so it is reached through getListView
        // rather than by a view id.
        ListView list = ((RefreshLayout) sessions.findViewById(R.id.refresh_layout)).getListView();
        // Listed under the name that the server gives the dealer's IM account.
        await(() -> listed(list, "这台车还在卖吗") && listed(list, "京诚二手车"));
    }

    @Test
    public void olderMessagesPageInAfterAFullPageWithADeletedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init();
        // Logs the SDK in as u1 directly, without the app's login screen. Both callbacks are
        // empty, so a failed login would only show as the item counts below never being reached.
        TIMManager.getInstance().login("u1", "sig", new TIMCallBack() {
            @Override public void onError(int code, String desc) { }
            @Override public void onSuccess() { }
        });
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "d2");
        TIMMessage message = null;
        // Sends 21 messages, one more than a first page of 20. After the loop, message refers to
        // the last one sent, message 21.
        for (int i = 1; i <= 21; i++) {
            TIMTextElem text = new TIMTextElem();
            text.setText("消息" + i);
            message = new TIMMessage();
            message.addElement(text);
            conversation.sendMessage(message, null);
        }
        // The newest message is deleted: the first page of 20 holds 19 to show.
        Field status = TIMMessage.class.getDeclaredField("status");
        // The status field is private, so reflection is used to mark the already-sent newest
        // message as deleted.
        status.setAccessible(true);
        status.set(message, TIMMessageStatus.HasDeleted);

        // The activity is made visible so its message list is laid out and can be scrolled below.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("peer", "d2")).setup().visible().get();
        RecyclerView messages = (RecyclerView) ((IMUI) chat.findViewById(R.id.im_ui)).getChildAt(0);
        // 19 is the first page of 20 (messages 2 to 21) minus the deleted message 21, so deleted
        // messages are skipped rather than replaced.
        await(() -> messages.getAdapter().getItemCount() == 19);
        messages.scrollBy(0, -100_000); // to the top, for older messages
        // 20 is the 19 shown plus message 1, the only message left beyond the first page.
        await(() -> messages.getAdapter().getItemCount() == 20);
    }
}
