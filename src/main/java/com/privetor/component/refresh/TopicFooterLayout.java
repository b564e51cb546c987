/*
 * List footer that serves both footer interfaces with one centred grey caption. The caption is
 * hidden at construction and by every state call except showNoMoreData, which shows the
 * end-of-list text. Loading and reset states therefore display nothing. The view returns itself as
 * the footer view and as the result of applyLayoutParams.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.refresh.interfaces.LoadMoreFooter;
import com.privetor.util.UiHelper;

public class TopicFooterLayout extends RelativeLayout implements LoadMoreFooter, com.branerio.library.footer.FooterLayout {


    public TopicFooterLayout(Context context) {
        super(context);
        initViews(context);
    }

    public TopicFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private TextView footerText;

    /**
     * The caption is 12 dp grey text with 20 dp of space above and 27 dp below, centred in the
     * footer.
     */
    private void initViews(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        footerText = new TextView(context);
        footerText.setTextColor(0xffcccccc);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, UiHelper.dpToPx(context, 20.0F), 0, UiHelper.dpToPx(context, 27.0F));
        ll.addView(footerText, llp);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(ll, lp);
        // The footer starts empty until showNoMoreData is called.
        hideFooter();
    }

    @Override
    public void hideFooter() {
        footerText.setVisibility(GONE);
    }

    @Override
    public void resetFooter() {
        footerText.setVisibility(GONE);
    }

    @Override
    public View applyLayoutParams(ViewGroup.LayoutParams lp) {
        // Applies the params to this view and returns it, so a caller can pass the result straight
        // to ListView.addFooterView.
        this.setLayoutParams(lp);
        return this;
    }

    @Override
    public void hideLoadMore() {
        footerText.setVisibility(GONE);
    }

    @Override
    public void showNoMoreData() {
        footerText.setVisibility(VISIBLE);
        // The only path that makes the caption visible.
        footerText.setText("- 我已经到底啦 -");
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
