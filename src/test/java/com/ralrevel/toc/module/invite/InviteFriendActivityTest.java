/*
 * Tests the invite-friends flow using a stub contacts provider. Phone serves a single contact to
 * any query. The test registers it under the contacts authority and grants the read permission
 * before opening the invite page. It checks the page's count and reward texts, opens the contacts
 * screen and invites the single contact. It then checks the confirmation dialog and the stub
 * server's invite record, taps invite again and expects a toast since no one is left to invite.
 */
package com.ralrevel.toc.module.invite;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.LoginActivityTest;
import com.privetor.activity.R;
import com.privetor.activity.Routes;
import com.privetor.activity.Screens;
import com.privetor.stub.server.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends: the reward and count shown, and the contacts the phone holds. */
@RunWith(AppTestRunner.class)
public class InviteFriendActivityTest {

    /** The phone's contacts: one friend who has no account yet. */
    public static class Phone extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and the row below is
            // positional. The projection must therefore have exactly three columns, read as id,
            // name and number.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The number carries spaces, while the server record checked later holds only digits,
            // so the app strips them before sending.
            cursor.addRow(new Object[] {"1", "Li Lei", "139 0000 1234"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. The other overrides return empty
            // answers, since the flow only queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void userInvitesAContactAndIsToldWhenNoneIsLeftToInvite() {
        LoginActivityTest.login("13800009999");
        // Granted before the page opens, so the contacts screen can read the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Phone under the system contacts authority, so the app's contact queries reach
        // it.
        Robolectric.buildContentProvider(Phone.class).create(ContactsContract.AUTHORITY);
        InviteFriendActivity page = Routes.open("invite_friend", InviteFriendActivity.class);
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_invite_count)).getText().toString().equals("已成功邀请0位好友"));
        assertEquals("您可赚20积分  奖励无上限", ((TextView) page.findViewById(R.id.tv_head_desc)).getText().toString());

        page.findViewById(R.id.iv_invite_bt).performClick();
        Intent[] next = new Intent[1];
        // Each poll pops the next started activity into next[0] and stops once that activity is
        // the contacts screen.
        waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null
                && InviteContactsActivity.class.getName().equals(next[0].getComponent().getClassName()));
        InviteContactsActivity contacts = Robolectric.buildActivity(InviteContactsActivity.class, next[0]).setup().visible().get();
        Screens.await(() -> Screens.text(contacts.getWindow().getDecorView(), "Li Lei") != null);
        // The single contact is counted as selected without any tap.
        assertEquals("已选1人", ((TextView) contacts.findViewById(R.id.tv_invite_count)).getText().toString());
        contacts.findViewById(R.id.tv_invite_now).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg) != null);
        assertEquals("已向1位好友发出邀请短信", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        // The stored invite holds the contact's number with the spaces removed.
        assertEquals("13900001234", StubServer.userByTel("13800009999", false).list("invites").get(0).get("tel").getAsString());

        // The only contact has now been invited, so a second tap finds no one left and shows a
        // toast.
        page.findViewById(R.id.iv_invite_bt).performClick();
        waitFor(() -> "暂无待邀请的好友，请添加通讯录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
