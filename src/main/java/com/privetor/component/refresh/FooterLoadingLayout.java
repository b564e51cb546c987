/*
 * A centred piece of the list-footer layout holds a loading icon and a text; each LoadMoreFooter
 * call sets their visibility and text. Loading starts the icon spinning from an animation
 * resource, the last-page state stops it and shows only the text, and hiding or resetting removes
 * both. The footer starts hidden.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.refresh.interfaces.LoadMoreFooter;

/**
 * RefreshLayout's default footer: a spinning icon with a text while the next page loads, a
 * closing text once the last page is shown, nothing otherwise.
 */
public class FooterLoadingLayout extends RelativeLayout implements LoadMoreFooter {

    private ImageView loadingIcon;

    private TextView footerText;

    public FooterLoadingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated without attaching so it can be added with centring params of this layout's own
        // kind.
        View content = LayoutInflater.from(context).inflate(R.layout.list_footer_item, this, false);
        loadingIcon = (ImageView) content.findViewById(R.id.iv_loading);
        footerText = (TextView) content.findViewById(R.id.tv_footer);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(content, lp);
        hideFooter();
    }

    @Override
    public void hideFooter() {
        // Clearing the animation stops the spin; hiding the view alone would leave it set.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);
        footerText.setVisibility(GONE);
    }

    @Override
    public void resetFooter() {
        hideFooter();
    }

    @Override
    public View applyLayoutParams(ViewGroup.LayoutParams lp) {
        // Sets the params and returns this same view so the caller can add it in one step.
        setLayoutParams(lp);
        return this;
    }

    /** Called as the next page starts loading. */
    @Override
    public void hideLoadMore() {
        loadingIcon.setVisibility(VISIBLE);
        // A fresh animation is loaded and started on each call.
        loadingIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.footer_loading));
        footerText.setVisibility(VISIBLE);
        footerText.setText("正在加载...");
    }

    @Override
    public void showNoMoreData() {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(GONE);
        footerText.setVisibility(VISIBLE);
        footerText.setText("- 我已经到底啦 -");
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
