/*
 * Logs in by SMS code against StubServer and checks the app's state afterwards; the static login
 * helpers are also used by other tests, such as MoreActivityTest. A login types the phone number,
 * asks for a code, waits until StubServer.CODES holds one for that number, types the first code,
 * ticks the agreement, submits and waits for the page to finish. The other tests cover a missing
 * agreement followed by a wrong code, the one-key login page falling back to code login, and a
 * login StubServer marks as dropped, after which the next call asks for a login again.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.privetor.data.DataLoader;
import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.application.startup.OnlineParamsLoader;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.blackList.BlackListActivity;
import com.ralrevel.toc.module.login.FlashLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in by SMS code on the login screen (from the Mine tab), against the servers' stand-in. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * Logs in as a user does: the login page that LoginManager opens, the phone number, "get code",
     * the code the stand-in sent, the agreement, "login", until the page closes. Returns the login page.
     */
    public static LoginActivity login(String tel) {
        // A user past the first start: the SDKs are set up as after agreeing to the privacy page.
        AppInitializer.init();
        // The app is initialised first, then the intent LoginManager builds is handed to
        // login(intent, tel).
        return login(LoginManager.INSTANCE.buildLoginIntent(RuntimeEnvironment.getApplication()), tel);
    }

    /** As login(tel), on the login page the app started with this intent; returns once the page has closed. */
    public static LoginActivity login(Intent intent, String tel) {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.user_phonenumber)).setText(tel);
        page.findViewById(R.id.get_vcode).performClick();
        // The code arrives asynchronously; waiting on containsKey(tel) keeps CODES.get(tel) below
        // from returning null, and [0] is its first code.
        waitFor(() -> StubServer.CODES.containsKey(tel));
        ((EditText) page.findViewById(R.id.verification_code)).setText(StubServer.CODES.get(tel)[0]);
        // fl_check ticks the agreement, without which login is refused with a toast, as the second
        // test shows.
        page.findViewById(R.id.fl_check).performClick();
        page.findViewById(R.id.login_button).performClick();
        // Screens.await runs on the page's decor view until isFinishing holds, which is taken as
        // the sign of a successful login.
        Screens.await(page.getWindow().getDecorView(), page::isFinishing);
        return page;
    }

    @Test
    public void userLogsInBySmsCodeFromTheMineTab() {
        AppInitializer.init();
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NaviActivity.class).putExtra("fragment", "MineFragment")).setup().get();
        TextView user = navi.findViewById(R.id.tv_login);
        assertEquals("立即登录", user.getText().toString());
        navi.findViewById(R.id.ll_login).performClick();
        // The intent the Mine tab's login entry started is used, so the Mine tab's own entry is
        // what leads to the login page.
        login(Screens.next(LoginActivity.class), "13800001111");
        assertTrue(ShadowToast.showedToast("登录成功"));
        // The TextView read before login is the same view, now showing the phone number instead of
        // 立即登录.
        assertEquals("13800001111", user.getText().toString());
        assertEquals("13800001111", UserInfoHelper.getUsername());
        // The stored user id is the StubServer user's id written as a string.
        assertEquals(String.valueOf(StubServer.userByTel("13800001111", false).id), UserInfoHelper.getUserId());
        assertTrue(StubServer.userByTel("13800001111", false).loggedIn);
    }

    @Test
    public void aWrongCodeOrNoAgreementKeepsTheUserLoggedOut() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class,
                LoginManager.INSTANCE.buildLoginIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) page.findViewById(R.id.user_phonenumber)).setText("13800002222");
        page.findViewById(R.id.get_vcode).performClick();
        waitFor(() -> StubServer.CODES.containsKey("13800002222"));
        String code = StubServer.CODES.get("13800002222")[0];
        ((EditText) page.findViewById(R.id.verification_code)).setText(code);
        // The right code is typed but the agreement is not ticked yet, so login must stop at the
        // agreement toast.
        page.findViewById(R.id.login_button).performClick();
        assertEquals("请勾选同意协议", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.fl_check).performClick();
        ((EditText) page.findViewById(R.id.verification_code)).setText(code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.login_button).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginManager.isLoggedIn());
        assertFalse(page.isFinishing());
    }

    @Test
    public void oneKeyLoginIsNotAvailableSoTheUserGetsTheCodeLogin() {
        // The flag set next goes onto the online info, so the test first waits until the online
        // parameters have loaded.
        waitFor(() -> OnlineParamsLoader.instance.isOnlineLoaded());
        DataLoader.getOnlineInfo().setDefaultLogin(true);
        try {
            Intent intent = LoginManager.INSTANCE.buildLoginIntent(RuntimeEnvironment.getApplication());
            assertEquals(FlashLoginActivity.class.getName(), intent.getComponent().getClassName());
            FlashLoginActivity flash = Robolectric.buildActivity(FlashLoginActivity.class, intent).setup().get();
            // Idling the main looper runs FlashLoginActivity's posted work, after which it has
            // started LoginActivity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = Screens.next(LoginActivity.class);
            LoginActivity page = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // The code login page hides its one-key entry, so a user cannot go back to it.
            assertEquals(View.GONE, page.findViewById(R.id.one_key_login).getVisibility());
            assertFalse(LoginManager.isLoggedIn());
        } finally {
            // The flag is reset in finally so later tests in the same process get the default
            // login page even if an assertion fails.
            DataLoader.getOnlineInfo().setDefaultLogin(false);
        }
    }

    /** A login the server no longer holds is ended by its next call; logged in again, the user is taken to the home tab. */
    @Test
    public void aLoginTheServerDroppedAsksForANewOneThenOpensTheHomeTab() {
        login("13800002222");
        // Clearing loggedIn on the StubServer user makes the server treat the session as gone on
        // the next call.
        StubServer.userByTel("13800002222", false).loggedIn = false;
        BlackListActivity page = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // QueryJobs.waitForStart waits until the page started LoginActivity and returns that
        // intent for the new login.
        login(QueryJobs.waitForStart(page, LoginActivity.class), "13800002222");
        // After the new login the app starts NaviActivity with showFragment set to HomeFragment.
        assertEquals("HomeFragment", Screens.next(NaviActivity.class).getStringExtra("showFragment"));
    }
}
