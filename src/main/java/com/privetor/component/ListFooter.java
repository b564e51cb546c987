/*
 * Shows one inflated footer row under a ListView, either as a spinning icon with text while
 * loading or as a plain message. showLoading and showFooterMessage each add the same view object
 * to the list, and only hideLoading removes it. The icon, text and animation are set up once in
 * the constructor and reused on every call.
 */
package com.privetor.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * 列表底部加载视图
 */
public class ListFooter {
    private ListView listView;
    private View footerView;
    private ImageView loadingIcon;
    private TextView footerText;
    private Animation loadingAnimation;

    public ListFooter(ListView listView) {
        this.listView = listView;
        footerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_footer_item, null);

        loadingIcon = (ImageView) footerView.findViewById(R.id.iv_loading);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        loadingAnimation = AnimationUtils.loadAnimation(listView.getContext(), R.anim.footer_loading);
    }

    public View getFooterView() {
        return footerView;
    }
    public void showLoading(String message) {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(loadingAnimation);
        footerText.setText(message);
        listView.addFooterView(footerView);
    }

    public void hideLoading() {
        loadingIcon.clearAnimation();
        listView.removeFooterView(footerView);
    }

    public void showFooterMessage(String message) {
        loadingIcon.clearAnimation();
        // GONE takes the icon out of layout; showLoading sets it VISIBLE again before restarting
        // the animation.
        loadingIcon.setVisibility(View.GONE);
        footerText.setText(message);
        listView.addFooterView(footerView);
    }
}
