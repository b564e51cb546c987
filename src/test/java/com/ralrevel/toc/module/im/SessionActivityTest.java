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

/** J43: a chat with a dealer: the message sent shows in the user's chat list. */
@RunWith(AppTestRunner.class)
public class SessionActivityTest {

    @Test
    public void userWritesToADealerAndTheChatIsListed() {
        LoginActivityTest.login("13800013333");
        Application app = RuntimeEnvironment.getApplication();
        // The IM session where the app keeps it after im/usersig (that call's signing digest is blank
        // in this tree, so the app cannot make it).
        PrefsUtils.putString(app, ImLoginManager.INSTANCE.getIdentifyKey(), "u" + StubServer.userByTel("13800013333", false).id);
        PrefsUtils.putString(app, ImLoginManager.INSTANCE.getSigKey(), "sig");
        boolean[] in = new boolean[1];
        ImLoginManager.INSTANCE.loginWithStoredCredentials(app, new ImLoginManager.LoginListener() {
            @Override
            public void onSuccess() {
                in[0] = true;
            }

            @Override
            public void onFailure(String msg) {
            }
        }, null, "2");
        await(() -> in[0]);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("peer", "d1").putExtra("name", "京诚二手车")).setup().get();
        IMUI imui = chat.findViewById(R.id.im_ui);
        imui.getInputUI().getEt_text().setText("这台车还在卖吗");
        text(imui, "发送").performClick();

        SessionActivity sessions = Robolectric.buildActivity(SessionActivity.class).setup().get();
        ListView list = ((RefreshLayout) sessions.findViewById(R.id.refresh_layout)).getListView();
        await(() -> listed(list, "这台车还在卖吗"));
    }
}
