/*
 * A frame that stacks two inflated panels, a bad-network panel and a loading panel, and toggles
 * them so that after any show call only one is visible. showHint and showBadNetView both make the
 * frame itself visible, then set the two panels to opposite states; both showLoading overloads go
 * through showHint. setBadNetView replaces the bad-network panel, so setBadReloadClick has to be
 * called again afterwards because its listener sits on the old panel's reload view.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.privetor.activity.R;

/**
 * 网络提示的view
 * 网络错误提示
 * 加载提示
 * 提供 {@link #setBadReloadClick(OnClickListener)}监听重新加载点击
 * 提供{@link #showHint(String)}显示对应提示语句，并隐藏无效网络界面
 * 提供{@link #showLoading()}显示加载中
 * 提供{@link #showBadNetView()}显示无效网络界面
 **/
public class NetHintView extends FrameLayout {
    private View unusedView;
    private View badNetView;//无效网络提示界面
    private ViewGroup loadDialogView;
    //刷新提示语句
    private TextView loadingText;

    public NetHintView(Context context) {
        this(context, null);
    }

    public NetHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with a null root returns the layout's own root view, which is then added by
        // hand.
        badNetView = inflate(context, R.layout.bad_network, null);
        addView(badNetView);

        loadDialogView = (ViewGroup) inflate(context, R.layout.load_dialog_content, null);
        // Kept as a field so showHint can change the text without looking it up each time.
        loadingText = (TextView) loadDialogView.findViewById(R.id.textView1);
        ((ImageView) loadDialogView.findViewById(com.privetor.activity.R.id.loading_iv)).startAnimation(AnimationUtils.loadAnimation(context, R.anim.assess_loading));
        // Added after the bad-network panel, so it is drawn above it; until a show call, both
        // panels are visible.
        addView(loadDialogView);
    }

    public void setBadNetView(@LayoutRes int resId) {
        // The new panel goes in at index 0 so the loading panel stays on top; a reload listener
        // set on the removed panel does not carry over.
        removeView(badNetView);
        badNetView = inflate(getContext(), resId, null);
        addView(badNetView, 0);

    }

    /**
     * 显示提示语，并显示提示语界面
     *
     * @param text 提示语
     */
    public void showHint(String text) {
        setVisibility(VISIBLE);
        loadDialogView.setVisibility(VISIBLE);
        badNetView.setVisibility(GONE);
        // The text changes even when the loading panel was already visible, so repeated calls just
        // swap the message.
        loadingText.setText(text);
    }

    /**
     * 加载时显示此
     */
    public void showLoading() {
        showHint("加载中");
    }

    /**
     * 显示加载中界面，提示语为 text（如"提交中"、"删除中"）
     */
    public void showLoading(String text) {
        showHint(text);
    }

    /**
     * 显示无效网络状态
     */
    public void showBadNetView() {
        setVisibility(VISIBLE);
        badNetView.setVisibility(VISIBLE);
        loadDialogView.setVisibility(GONE);
    }

    /**
     * 设置无效网络界面button点击
     *
     * @param listener 点击事件
     */
    public void setBadReloadClick(OnClickListener listener) {
        // The id comes from a library resource class; if the current bad-network layout has no
        // such view, the listener is not attached and nothing is reported.
        View reload = badNetView.findViewById(com.branerio.library.R.id.reload);
        if (reload != null) {
            reload.setOnClickListener(listener);
        }

    }

    /**
     * 提示view点击回调，默认不处理
     */
    public void onHintViewClick(View v) {
    }
}
