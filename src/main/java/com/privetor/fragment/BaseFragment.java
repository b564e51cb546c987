/*
 * Base for the app's fragments: it builds the content view once and reuses it, and maps
 * visible-hint and hidden-state callbacks onto onFirstShow for the first showing and onReVisible
 * for later ones. Subclasses supply createContentView; initViews runs right after it, and
 * onViewReady follows once per instance. It pairs MobclickAgent page start and end with resume,
 * pause and hide, dismisses the loading dialog on stop, and on destroy cancels HTTP requests and
 * lifecycle scopes keyed by this fragment.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.component.LoadingDialog;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.net.HttpHelper;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.util.LifecycleScopes;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected LoadingDialog loadingDialog;
    protected DataLoader dataLoader;
    protected View rootView;
    /**
     * Set once onFirstShow has run; later showings call onReVisible instead. Subclasses can change
     * it through setFirstLoaded.
     */
    protected boolean firstLoaded = false;
    /**
     * Used as the log tag and as the analytics page name; setTag can replace it.
     */
    private String tag = getClass().getSimpleName();
    private boolean viewCreatedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the cached rootView is returned and initViews does not
        // run again. It is first removed from its old parent, because a view that still has a
        // parent cannot be added to another.
        if (rootView == null) {
            dataLoader = DataLoader.getInstance(getActivity());
            loadingDialog = new LoadingDialog(getActivity());
            rootView = createContentView(inflater, container, savedInstanceState);
            initViews();
            Log.d(tag, "onCreateView");
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return this.rootView;
    }

    protected void setFirstLoaded(boolean firstLoaded) {
        this.firstLoaded = firstLoaded;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated fires on each view creation, even with the cached root, so this flag
        // limits onViewReady to one call per instance.
        if (!viewCreatedOnce) {
            viewCreatedOnce = true;
            onViewReady();
        }
    }

    protected void onViewReady() {
        // 早于onFirstShow, 晚于 onCreateView, 布局加载完成, 但还没真正被看到 -- 可以初始化由数据影响的 view
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint skips its hooks while isVisible() is false, so this catches a
        // fragment already marked visible when its activity is created.
        if (getUserVisibleHint()) {
            if (!firstLoaded) {
                firstLoaded = true;
                onFirstShow();
            } else {
                onReVisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint and isVisible() must both hold, so a hint set before the view is attached is
        // left to onActivityCreated.
        if (isVisibleToUser && isVisible()) {
            if (!firstLoaded) {
                firstLoaded = true;
                onFirstShow();
            } else {
                onReVisible();
            }
        }
    }

    public void onFirstShow() {
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Deprecated
    public void onRefresh2() {
    }

    @Nullable
    @Override
    public View getView() {
        // Falls back to the cached rootView when the framework reports no view, as during
        // initViews inside onCreateView or after the view is destroyed.
        View view = super.getView();
        if (view == null) view = rootView;
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    public void initViews() {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Deprecated
    public NaviActivity getNaviActivity() {
        // Throws ClassCastException if the host is not a NaviActivity, and returns null when
        // detached.
        return (NaviActivity) getActivity();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showShortToast(activity, msg);
        }
    }

    protected void showToastRes(int resourceId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ToastUtils.showToastResId(activity, resourceId);
        }
    }

    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        // Hidden fragments get no page start here; onHiddenChanged starts and ends their page when
        // the hidden state flips.
        if (!isHidden()) {
            MobclickAgent.onPageStart(tag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(tag, "onPause");
        if (!isHidden()) {
            MobclickAgent.onPageEnd(tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(tag, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(tag, "onStop");
        // loadingDialog stays null until the first onCreateView.
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        // Work registered with this fragment as its key is cancelled before the superclass
        // teardown.
        HttpHelper.cancelByTag(this);
        LifecycleScopes.cancelFragment(this);
        super.onDestroy();
        Log.d(tag, "onDestroy");
    }

    /**
     * Called when the hidden state (as returned by isHidden() of
     * the fragment has changed.  Fragments start out not hidden;
     * this will be called whenever the fragment changes state from
     * that.
     *
     * @param hidden True if the fragment is now hidden, false if it is not
     *               visible.
     */
    @Override
    @CallSuper
    public void onHiddenChanged(boolean hidden) {
        // 只在已附加且未被移除时处理
        if (isDetached() || !isAdded() || isRemoving()) return;

        // Pairs the hide and show transitions with page end and start. onReVisible runs only after
        // the first show, so a fragment never shown skips it.
        if (hidden) {
            MobclickAgent.onPageEnd(tag);
        } else {
            if (firstLoaded) {
                onReVisible();
            }
            MobclickAgent.onPageStart(tag);
        }
    }

    /**
     * 重复显示
     */
    protected void onReVisible() {
    }

    /**
     * Decided only by whether the application object holds a device id.
     */
    protected boolean isLoggedIn() {
        return Car300App.getApp().hasDeviceId();
    }

    protected void requestLogin() {
        // The login result comes back in onActivityResult with request code REQUEST_LOGIN.
        startLoginForResult(Constant.REQUEST_LOGIN);
    }

    @Deprecated
    protected void startLoginForResult(final int requestCode) {
        // Starts the login screen only when the stored username is empty; otherwise nothing
        // happens and onActivityResult gets no result.
        if ((UserInfoHelper.getUsername().isEmpty())) {
            Intent intent = LoginManager.INSTANCE.buildLoginIntent(getContext());
            startActivityForResult(intent, requestCode);
        }
    }

    protected void logInfo(String msg) {
        // Log helpers tag with the runtime class name, not the replaceable tag field.
        Log.i(this.getClass().getSimpleName(), msg);
    }

    protected void logDebug(String msg) {
        Log.d(this.getClass().getSimpleName(), msg);
    }

    protected void logError(String msg) {
        Log.e(this.getClass().getSimpleName(), msg);
    }
}
