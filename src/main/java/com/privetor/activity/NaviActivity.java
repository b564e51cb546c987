package com.privetor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privetor.activity.webview.AdWebviewActivity;
import com.privetor.data.DialogInfo;
import com.privetor.event.EventHolder;
import com.privetor.fragment.AssessFragment;
import com.privetor.fragment.NewCarFragment;
import com.privetor.fragment.SellCarFragmentA;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.AppUpdateHelper;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.dialog.GeneralDialogFragment;
import com.ralrevel.toc.module.dialog.LoginDialogFragment;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.home.v2.HomeV2Fragment;
import com.ralrevel.toc.module.im.ChatActivity;
import com.ralrevel.toc.module.im.SessionActivity;
import com.ralrevel.toc.module.mine.MineFragment;
import com.ralrevel.toc.module.temp.RouterLoginChecker;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import kotlin.Unit;

/**
 * The main screen: one tab bar over the home, buy-car, valuation, sell-car, discover and mine
 * pages. A page is shown by its tag ("HomeFragment", "CarFragment", "QuickAssessFragment",
 * "SellCarFragmentA", "FindFragment", "MineFragment").
 * <p>
 * Extras: "showFragment"/"fragment" pick the page; "router" opens a route; "newADSwitchUri" opens
 * the link of the splash ad that was clicked; "key_open_message_list" opens the IM conversation
 * list and "peer" (with "name", "conversation_type") an IM chat.
 */
public class NaviActivity extends BaseActivity {

    public static final String TAG_HOME = "HomeFragment";
    public static final String TAG_CAR = "CarFragment";
    public static final String TAG_ASSESS = "QuickAssessFragment";
    public static final String TAG_SELL = "SellCarFragmentA";
    public static final String TAG_FIND = "FindFragment";
    public static final String TAG_MINE = "MineFragment";

    private static final String[] TAGS = {TAG_HOME, TAG_CAR, TAG_ASSESS, TAG_SELL, TAG_FIND, TAG_MINE};
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_car, R.id.tab_assess, R.id.tab_sell,
            R.id.tab_find, R.id.tab_mine};
    private static final String LOGIN_DIALOG_TAG = "LoginDialogFragment";

    /**
     * Set once the user closed the login guide on the home page; it is not shown again in this
     * process.
     */
    public static boolean loginFlag = false;

    /**
     * Screen coordinates of the last touch down and up, which ad click reports carry.
     */
    public static int touchDownX;
    public static int touchDownY;
    public static int touchUpX;
    public static int touchUpY;

    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final String tag = TAGS[i];
            findViewById(TAB_IDS[i]).setOnClickListener(v -> switchFragment(tag));
        }
        String restored = savedInstanceState == null ? null : savedInstanceState.getString("currentTag");
        switchFragment(restored != null ? restored : TAG_HOME);
        handleIntent(getIntent());
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            // An update offered opens its link; with none (or once an optional one is closed) the
            // start goes on to the server's pop-ups.
            AppUpdateHelper.checkAppVersion(this, updateUrl -> {
                if (updateUrl != null) {
                    openUpdateLink(updateUrl);
                } else {
                    AppUpdateHelper.INSTANCE.loadNotifyDialogs(dialogs -> {
                        showNotifyDialogs(dialogs, 0);
                        return Unit.INSTANCE;
                    });
                }
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * The server's activity pop-ups, one after another: the next shows when one is closed.
     */
    private void showNotifyDialogs(List<DialogInfo> dialogs, int index) {
        if (dialogs == null || index >= dialogs.size() || isFinishing() || isDestroyed()) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("dialog_info", dialogs.get(index));
        GeneralDialogFragment dialog = new GeneralDialogFragment();
        dialog.setArguments(args);
        dialog.setOnDismissListener(d -> showNotifyDialogs(dialogs, index + 1));
        dialog.show(getSupportFragmentManager(), "GeneralDialogFragment");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A coupon for a valuation opens the valuation page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventHolder.EventType event) {
        if (event == EventHolder.EventType.JUMP_TO_ASSESS) {
            EventBus.getDefault().removeStickyEvent(event);
            switchFragment(TAG_ASSESS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTag", currentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoginGuide();
    }

    private void handleIntent(Intent intent) {
        String tag = intent.getStringExtra("showFragment");
        if (CommonUtils.isBlank(tag)) {
            tag = intent.getStringExtra("fragment");
        }
        if (CommonUtils.isNotEmpty(tag)) {
            switchFragment(tag);
        }
        String router = intent.getStringExtra("router");
        if (Router.isRouteUrl(router)) {
            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.create(this).url(router),
                    RouterLoginChecker.INSTANCE.needsLogin(router), null);
        }
        openAdLink(intent.getStringExtra("newADSwitchUri"));
        if (intent.getStringExtra("key_open_message_list") != null) {
            startActivity(new Intent(this, SessionActivity.class));
        } else if (CommonUtils.isNotEmpty(intent.getStringExtra("peer"))) {
            Intent chat = new Intent(this, ChatActivity.class);
            chat.putExtras(intent);
            startActivity(chat);
        }
        // Handled once: a later onResume or recreation must not open them again.
        intent.removeExtra("router");
        intent.removeExtra("newADSwitchUri");
        intent.removeExtra("key_open_message_list");
        intent.removeExtra("peer");
    }

    private void openUpdateLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void openAdLink(String url) {
        if (CommonUtils.isBlank(url)) {
            return;
        }
        if (url.startsWith("http")) {
            startActivity(new Intent(this, AdWebviewActivity.class).putExtra("url", url));
        } else if (Router.isRouteUrl(url)) {
            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.create(this).url(url),
                    RouterLoginChecker.INSTANCE.needsLogin(url), null);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Shows the page of the given tag, creating it on first use; other pages are hidden, not
     * destroyed. An unknown tag shows the home page.
     */
    public void switchFragment(String tag) {
        int index = indexOf(tag);
        if (index < 0) {
            index = 0;
        }
        String target = TAGS[index];
        FragmentManager manager = getSupportFragmentManager();
        manager.executePendingTransactions();
        FragmentTransaction transaction = manager.beginTransaction();
        for (String other : TAGS) {
            Fragment fragment = manager.findFragmentByTag(other);
            if (fragment != null && !other.equals(target)) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = manager.findFragmentByTag(target);
        if (fragment == null) {
            transaction.add(R.id.fl_content, createFragment(target), target);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentTag = target;
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == index ? 0xFFFF6600 : 0xFF666666);
        }
        if (!TAG_HOME.equals(target)) {
            dismissUserCenterPopup(false);
        }
    }

    public String getCurrentFragmentTag() {
        return currentTag;
    }

    private static int indexOf(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    private static Fragment createFragment(String tag) {
        switch (tag) {
            case TAG_CAR:
                return new NewCarFragment();
            case TAG_ASSESS:
                return new AssessFragment();
            case TAG_SELL:
                return new SellCarFragmentA();
            case TAG_FIND:
                return new FindFragment();
            case TAG_MINE:
                return new MineFragment();
            default:
                return new HomeV2Fragment();
        }
    }

    /**
     * The login guide at the top of the home page, for a user not logged in who has not closed it.
     */
    private void showLoginGuide() {
        if (!TAG_HOME.equals(currentTag) || loginFlag || CommonUtils.isNotEmpty(UserInfoHelper.getUsername())) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(LOGIN_DIALOG_TAG) == null && !manager.isStateSaved()) {
            new LoginDialogFragment().show(manager, LOGIN_DIALOG_TAG);
        }
    }

    /**
     * Closes the login guide on the home page; with closedByUser it stays closed from now on.
     */
    public void dismissUserCenterPopup(boolean closedByUser) {
        if (closedByUser) {
            loginFlag = true;
        }
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(LOGIN_DIALOG_TAG);
        if (dialog instanceof LoginDialogFragment) {
            ((LoginDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getRawX();
            touchDownY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = (int) ev.getRawX();
            touchUpY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
