package com.ralrevel.toc.module.mine;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.Screens;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J38: the Mine tab of a logged-in user, and editing the profile from it. */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {

    @Test
    public void userSeesPointsAndChangesTheNicknameShownOnTheMineTab() {
        LoginActivityTest.login("13800003333");
        StubServer.userByTel("13800003333", false).list("points").add(StubServer.obj("score", 20, "title", "签到"));
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        waitFor(() -> "20积分".contentEquals(((TextView) navi.findViewById(R.id.tv_jifen_desc)).getText()));
        assertEquals("13800003333", ((TextView) navi.findViewById(R.id.tv_login)).getText().toString());

        navi.findViewById(R.id.ll_login).performClick();
        Intent next = Screens.next(EditUserInfoActivity.class);
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText("老王");
        edit.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> StubServer.userByTel("13800003333", false).fields.has("nick_name"));
        assertEquals("老王", StubServer.userByTel("13800003333", false).fields.get("nick_name").getAsString());
        Screens.await(() -> "老王".contentEquals(((TextView) navi.findViewById(R.id.tv_login)).getText()));
    }
}
