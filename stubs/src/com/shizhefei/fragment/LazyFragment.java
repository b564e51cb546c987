// Stand-in for shizhefei's LazyFragment (com.shizhefei.fragment.LazyFragment): a Fragment inside a ViewPager
// that builds its content only when its page first becomes visible, and reports resume/pause only while visible.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    protected LayoutInflater inflater;
    private FrameLayout layout;
    private View contentView;
    private Bundle savedInstanceState;
    private boolean isInit;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        if (getUserVisibleHint() && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (layout == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();
        } else if (isInit && isResumed()) {
            if (isVisibleToUser) {
                onResumeLazy();
            } else {
                onPauseLazy();
            }
        }
    }

    /** Called once, when the page first becomes visible; set the content here. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** Called when the built page is resumed while visible, or becomes visible while resumed. */
    protected void onResumeLazy() {
    }

    /** Called when the built page is paused while visible, or becomes hidden while resumed. */
    protected void onPauseLazy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit && getUserVisibleHint()) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit && getUserVisibleHint()) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        contentView = null;
        layout = null;
    }

    public void setContentView(int layoutResID) {
        setContentView(inflater.inflate(layoutResID, layout, false));
    }

    public void setContentView(View view) {
        layout.removeAllViews();
        layout.addView(view);
        contentView = view;
    }

    public View findViewById(int id) {
        return contentView != null ? contentView.findViewById(id) : null;
    }
}
