package com.ralrevel.toc.module.im;

import static com.privetor.activity.Screens.await;
import static com.privetor.activity.Screens.listed;
import static com.privetor.activity.Screens.text;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import com.branerio.imui.ui.IMUI;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.stub.server.StubServer;
import com.privetor.util.PrefsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J43: a chat with a dealer: the message sent shows in the user's chat list, under the dealer's name. */
@RunWith(AppTestRunner.class)
public class SessionActivityTest {

    @Test
    public void userWritesToADealerAndTheChatIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        // The IM session where the app keeps it after im/usersig (that call's signing digest is blank
        // in this tree, so the app cannot make it); logging in restores it.
        PrefsUtils.putString(app, ImLoginManager.INSTANCE.getIdentifyKey(), "u" + StubServer.userByTel("13800013333", true).id);
        PrefsUtils.putString(app, ImLoginManager.INSTANCE.getSigKey(), "sig");
        LoginActivityTest.login("13800013333");
        await(() -> ImLoginManager.INSTANCE.isLoggedIn(app));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("peer", "d1")).setup().get();
        IMUI imui = chat.findViewById(R.id.im_ui);
        imui.getInputUI().getEt_text().setText("这台车还在卖吗");
        text(imui, "发送").performClick();

        SessionActivity sessions = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ListView list = ((RefreshLayout) sessions.findViewById(R.id.refresh_layout)).getListView();
        // Listed under the name that the server gives the dealer's IM account.
        await(() -> listed(list, "这台车还在卖吗") && listed(list, "京诚二手车"));
    }
}
