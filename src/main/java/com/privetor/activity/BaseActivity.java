/*
 * Provides the shared base for the app's activities: lifecycle logging and analytics, toast and
 * loading-hint helpers, title-bar setup and a login flow. onCreate adds the activity to
 * ActivityStack and fetches the DataLoader. onDestroy removes it again, cancels coroutine and
 * lifecycle scopes, pending Handler messages and tagged HTTP calls, and may open NaviActivity.
 * Starting the login screen for a result sets pendingRestart, and the next onStart consumes it by
 * running LoginManager.postLoginAction. getResources pins font scaling so text sizes ignore the
 * system font-size setting.
 */
package com.privetor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.net.HttpHelper;
import com.privetor.util.ActivityStack;
import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.util.CoroutineScopes;
import com.ralrevel.toc.util.LifecycleScopes;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ActivityView {
    /**
     * Set by requestLoginForResult and read in onActivityResult. There is only one slot, so a
     * later request replaces an earlier callback.
     */
    private ResultCallback resultCallback;

    protected void showToast(String msg, int duration) {
        ToastUtils.showToast(this, msg, duration);
    }

    @Override
    public void showToast(String msg) {// 显示短信息
        ToastUtils.showShortToast(this, msg);
    }

    protected void showWarning(String msg) {//显示较长时间
        ToastUtils.showLongToast(this, msg);
    }

    protected void showWarning(int resId) {
        ToastUtils.showToastResId(this, resId);
    }

    private String titleText;
    /***
     * hand to thread
     */
    protected Handler handler;
    protected String fromNotify;// 从通知启动activity用于回到首页
    protected DataLoader dataLoader = null;
    protected LoadingDialog loadingDialog;
    private boolean pendingRestart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(this.getClass().getSimpleName(), "onCreate");
        ActivityStack.addActivity(this);
        dataLoader = DataLoader.getInstance(this);
        // Set only when non-empty. The value "notify" makes onDestroy open NaviActivity on close.
        if (CommonUtils.isNotEmpty(getIntent().getStringExtra("fromNotify"))) {
            fromNotify = getIntent().getStringExtra("fromNotify");
        }
    }

    /**
     * If the layout has a NetHintView with id empty_view, this shows that view's loading state.
     * Otherwise it uses a LoadingDialog that is built on first need and reused across calls.
     */
    @Override
    public void hideEmptyView() {
        View empty_view = findViewById(R.id.empty_view);
        if (empty_view instanceof NetHintView) {
            NetHintView view = (NetHintView) empty_view;
            view.showLoading();
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage("加载中");
            loadingDialog.show();
        }
    }

    /**
     * Routes the same way as hideEmptyView, but puts msg into the NetHintView hint or the dialog
     * message.
     */
    @Override
    public void showMessage(String msg) {
        View empty_view = findViewById(R.id.empty_view);
        if (empty_view instanceof NetHintView) {
            NetHintView view = (NetHintView) empty_view;
            view.showHint(msg);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage(msg);
            loadingDialog.show();
        }
    }

    /**
     * Hides the NetHintView, or dismisses the dialog only if one was created earlier.
     */
    @Override
    public void dismissProgress() {
        View empty_view = findViewById(R.id.empty_view);
        if (empty_view instanceof NetHintView) {
            empty_view.setVisibility(View.GONE);
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Has no dialog fallback: without a NetHintView nothing is shown.
     */
    @Override
    public void showEmptyView() {
        View empty_view = findViewById(R.id.empty_view);
        if (empty_view instanceof NetHintView) {
            NetHintView view = (NetHintView) empty_view;
            view.showBadNetView();
        }
    }

    public void setupTitleBar(String title, int leftIcon, int rightIcon) {
        setupTitleBar(title, 0, leftIcon, rightIcon);
    }

    public void setupTitleBar(int resId, int leftIcon, int rightIcon) {
        setupTitleBar(null, resId, leftIcon, rightIcon);
    }

    /**
     * The title string takes precedence, and resId is used only when title is null. A left or
     * right icon id of 0 or less makes that button invisible while keeping its space. Both buttons
     * lose their click listeners, so callers must set listeners after this call.
     */
    protected void setupTitleBar(String title, int resId, int leftIcon, int rightIcon) {
        TextView textView = (TextView) findViewById(R.id.title);
        if (textView != null) {
            textView.setCompoundDrawables(null, null, null, null);
            if (title == null) {
                textView.setText(resId);
            } else {
                textView.setText(title);
            }
        }
        ImageButton button = (ImageButton) findViewById(R.id.back);
        button.setOnClickListener(null);
        if (leftIcon > 0) {
            button.setImageResource(leftIcon);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
        button = (ImageButton) findViewById(R.id.text_right);
        button.setOnClickListener(null);
        if (rightIcon > 0) {
            button.setImageResource(rightIcon);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    protected void setTitleRes(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    @Override
    public void onClick(View v) {

    }

    public Car300App getApp() {
        return (Car300App) getApplication();
    }

    protected boolean isAppReady() {
        return getApp().hasDeviceId();
    }

    public boolean isLoggedIn() {
        return getApp().isLoggedIn();
    }

    @Deprecated
    public void requestLogin() {
        requestLogin(Constant.REQUEST_LOGIN);
    }

    @Deprecated
    public void requestLogin(int requestCode) {
        requestLoginForResult(requestCode, resultCallback);
    }

    /**
     * The callback is stored even when a username exists; in that case no login screen opens.
     */
    @Deprecated
    public void requestLoginForResult(int requestCode, ResultCallback callback) {
        String username = UserInfoHelper.getUsername();
        resultCallback = callback;
        if (username.isEmpty()) {
            startActivityForResult(LoginManager.INSTANCE.buildLoginIntent(this), requestCode);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }

        pendingRestart = LoginManager.INSTANCE.isLoginActivity(component.getClassName());
    }

    /**
     * Caches the first non-empty result, taken from the title view's text if that view exists,
     * else from the local class name. Empty title text is not cached, so it is read again on the
     * next call.
     */
    public String getTitleText() {
        if (CommonUtils.isNotEmpty(titleText)) {
            return titleText;
        } else {
            TextView textView = ((TextView) findViewById(R.id.title));
            if (textView == null) {
                titleText = getLocalClassName();
            } else {
                titleText = textView.getText().toString();
            }
            return titleText;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(this.getApplicationContext());
        Log.d(this.getClass().getSimpleName(), "onResume");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(this.getClass().getSimpleName(), "onStop");
        // Dismisses the dialog when the activity leaves the screen, so it does not stay showing
        // across the stop.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.d(this.getClass().getSimpleName(), "onPause");
    }

    @Override
    protected void onDestroy() {
        // Cancels work tied to this activity before it goes: its scopes, every queued Handler
        // message and callback (a null token matches all of them), and the HTTP requests tagged
        // with this activity.
        CoroutineScopes.cancelActivityScope(this);
        LifecycleScopes.cancelActivity(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ActivityStack.removeActivity(this);
        HttpHelper.cancelByTag(this);
        ZhugeSDK.getInstance().flush(this.getApplicationContext());
        Log.d(this.getClass().getSimpleName(), "onDestroy");
        // Runs after cleanup and before super, so the home screen opens when a
        // notification-launched screen closes, and not when it is only recreated.
        if ("notify".equals(fromNotify) && isFinishing()) {
            startActivity(new Intent(this, NaviActivity.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(this.getClass().getSimpleName(), "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(this.getClass().getSimpleName(), "onStart");

        // Runs the post-login action once, on return from the login screen, then clears the flag
        // so later starts skip it.
        if (pendingRestart) {
            LoginManager.postLoginAction();
            pendingRestart = false;
        }
    }

    /**
     * Forces scaledDensity to equal density and fontScale to 1.0, so sp sizes render like dp. For
     * example, with a system fontScale of 1.3 a 14sp text would draw at about 18.2dp; after this
     * it draws at 14dp. updateConfiguration runs only when fontScale differs from 1.0.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (dm.scaledDensity != dm.density && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dm.scaledDensity = dm.density;
        }
        Configuration configuration = res.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, dm);
        }
        return res;
    }

    protected void logInfo(String msg) {
        Log.i(this.getClass().getSimpleName(), msg);
    }

    protected void logDebug(String msg) {
        Log.d(this.getClass().getSimpleName(), msg);
    }

    protected void logError(String msg) {
        Log.e(this.getClass().getSimpleName(), msg);
    }

    protected void logFlow(String msg) {
        Log.i("===>>", msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback fires only for request code REQUEST_RESULT_OK with RESULT_OK.
        if (requestCode == Constant.REQUEST_RESULT_OK && resultCode == RESULT_OK) {
            if (resultCallback != null) {
                resultCallback.onResult(data);
            }
        }

        // Forwarded on every result, whatever the request code, so the UMeng share SDK can
        // complete its own flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);// UMeng
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface ResultCallback {
        /**
         * 请求结果回调
         *
         * @param data 请求结果返回数据
         */
        void onResult(Intent data);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
