/*
 * Base activity that builds each screen's frame in code. A RelativeLayout root holds, from the
 * top, a status bar placeholder (KitKat and later), a 48 dp title bar whose back button finishes
 * the activity, and a content slot below the title bar. Subclasses fill the slot through the
 * overridden setContentView methods and may cover it with a bad-network page whose reload button
 * reruns loadData. onCreate calls loadData once, onResume calls refreshData every time, and both
 * lifecycle hooks report the title text to MobclickAgent as a page name. The activity registers
 * with ActivityStack on creation and unregisters in finish.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.privetor.component.LoadingDialog;
import com.privetor.component.TabTitleBar;
import com.privetor.data.DataLoader;
import com.privetor.util.ActivityStack;
import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BottomActivity extends AppCompatActivity implements
        View.OnClickListener {


    public Context context;
    public LayoutInflater layoutInflater;
    public TabTitleBar titleBar;
    protected LoadingDialog pendingDialog;
    protected LoadingDialog loadingDialog;
    protected DataLoader dataLoader;
    public View contentView = null;
    public View badNetworkView;
    public RelativeLayout rootLayout = null;
    public View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the layout extends under a transparent status bar, and on KitKat
        // the status bar is made translucent. In both cases content starts at the very top of the
        // screen, which is why initTitleBar adds a placeholder of status-bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ActivityStack.addActivity(this);
        context = this;
        layoutInflater = LayoutInflater.from(this);
        dataLoader = DataLoader.getInstance(this);
        pendingDialog = new LoadingDialog(this);

        // rootLayout must exist before initTitleBar, which adds views to it. contentView is only a
        // placeholder until a subclass sets its own.
        rootLayout = new RelativeLayout(this);
        contentView = new RelativeLayout(this);
        initTitleBar();

        contentView.setBackgroundColor(getResources().getColor(R.color.back));
        // Built after initTitleBar because it needs the title bar's id. Every later content view
        // and the bad-network page reuse this one params object, so all of them sit below the
        // title bar.
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(contentView, contentLayoutParams);
        // The two-argument overload is not overridden here, so the root goes to the window
        // directly rather than into the content slot.
        setContentView(rootLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        // Runs inside super.onCreate. In a subclass, loadData therefore runs before any code after
        // its super.onCreate call, including its own setContentView.
        loadData();
    }

    public RelativeLayout.LayoutParams contentLayoutParams;

    /**
     * 设置中间标题
     */
    public void setMidTitle(String title) {
        titleBar.getMidView().setText(title);
    }

    @Override
    public void setTitle(int resId) {
        titleBar.getMidView().setText(resId);
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    @Override
    public void setContentView(int layoutResId) {
        // Swaps the view in the content slot and leaves the title bar in place. Calling this
        // before onCreate has built rootLayout throws a NullPointerException.
        rootLayout.removeView(contentView);
        contentView = layoutInflater.inflate(layoutResId, null);
        contentView.setBackgroundColor(getResources().getColor(R.color.back));
        rootLayout.addView(contentView, contentLayoutParams);
    }

    @IdRes
    int statusBarId = 5050500;

    public abstract void loadData();

    /*
    标题栏初始化
     */
    private void initTitleBar() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 48.0F));
        titleBar = new TabTitleBar(context);
        titleBar.setId(R.id.mTabTitleBarID);
        statusBarView = new View(context);
        statusBarView.setId(statusBarId);
        statusBarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_shape));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            rootLayout.addView(statusBarView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            UiHelper.getStatusBarHeightFromContext(context))
            );
            // Without this rule, on older versions the title bar sits at the top of rootLayout.
            layoutParams.addRule(RelativeLayout.BELOW, statusBarView.getId());
        }
        rootLayout.addView(titleBar, layoutParams);
        titleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_shape));
        titleBar.showBackButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomActivity.this.finish();
            }
        });
    }

    public abstract void refreshData();

    /**
     * 显示网络不好的页面
     */
    public void showBadNetwork() {
        hideLoading();

        // Removes any earlier overlay first, so repeated calls replace it instead of stacking
        // copies. The new one is added after the content view and is therefore drawn above it.
        rootLayout.removeView(badNetworkView);
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
        rootLayout.addView(badNetworkView, contentLayoutParams);
        badNetworkView.findViewById(com.branerio.library.R.id.bad_network).setVisibility(View.VISIBLE);
        badNetworkView.findViewById(com.branerio.library.R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload drops the overlay, shows the loading dialog and calls loadData again. The
                // dialog stays up until hideLoading or showBadNetwork runs.
                rootLayout.removeView(badNetworkView);
                showLoading();
                loadData();
            }
        });

    }

    /**
     * 显示网络不好的页面，返回重新加载按钮
     */
    public View showBadNetworkReloadButton() {
        // Shows the same overlay as showBadNetwork but attaches no reload action. The caller gets
        // the reload button and adds its own listener.
        hideLoading();

        rootLayout.removeView(badNetworkView);
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
        rootLayout.addView(badNetworkView, contentLayoutParams);
        badNetworkView.findViewById(com.branerio.library.R.id.bad_network).setVisibility(View.VISIBLE);
        return badNetworkView.findViewById(com.branerio.library.R.id.reload);
    }


    @Override
    public void setContentView(View view) {
        rootLayout.removeView(contentView);
        // The view is added before contentView is reassigned. Android throws if the view already
        // has a parent.
        rootLayout.addView(view, contentLayoutParams);
        contentView = view;
        contentView.setBackgroundColor(getResources().getColor(R.color.back));
    }

    public void showLoading() {
        // The isShowing checks mean that repeated showLoading or hideLoading calls do nothing
        // extra.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToastWithDuration(this, msg, 17);
    }

    @Override
    protected void onDestroy() {
        // Guards the case where onDestroy runs before loadingDialog was created.
        if (loadingDialog != null) {
            hideLoading();
        }
        super.onDestroy();

    }

    public void showToastResId(int msg) {
        ToastUtils.showResToast(this, msg, 17);

    }

    @Override
    public void finish() {
        // Pairs with addActivity in onCreate.
        ActivityStack.removeActivity(this);
        super.finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("activityonPause", this.getClass().getName());
        // The page is named by the title text. It pairs with onPageStart in onResume only while
        // that text is unchanged, and a title that CommonUtils.isNullOrNullString accepts is not
        // reported.
        if (!CommonUtils.isNullOrNullString(titleBar.getMidView().getText().toString()))
            MobclickAgent.onPageEnd(titleBar.getMidView().getText().toString());
        MobclickAgent.onPause(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d("activityonResume", this.getClass().getName());
        if (!CommonUtils.isNullOrNullString(titleBar.getMidView().getText().toString())) {
            MobclickAgent.onPageStart(titleBar.getMidView().getText().toString());
        }

        MobclickAgent.onResume(this);
        // Runs on every resume, including the first one, right after onCreate has already called
        // loadData.
        refreshData();
    }

}
