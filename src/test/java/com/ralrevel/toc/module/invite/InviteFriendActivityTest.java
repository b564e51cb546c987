package com.ralrevel.toc.module.invite;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J49: inviting friends: the reward and count shown, and the contacts the phone holds. */
@RunWith(AppTestRunner.class)
public class InviteFriendActivityTest {

    @Test
    public void userSeesTheRewardAndIsToldWhenNoContactIsLeftToInvite() {
        LoginActivityTest.login("13800009999");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        InviteFriendActivity page = Routes.open("invite_friend", InviteFriendActivity.class);
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_invite_count)).getText().toString().equals("已成功邀请0位好友"));
        assertEquals("您可赚20积分  奖励无上限", ((TextView) page.findViewById(R.id.tv_head_desc)).getText().toString());

        page.findViewById(R.id.iv_invite_bt).performClick();
        waitFor(() -> "暂无待邀请的好友，请添加通讯录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
