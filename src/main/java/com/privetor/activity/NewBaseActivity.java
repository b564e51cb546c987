/*
 * Base activity that runs a fixed startup order: set the layout returned by getLayoutResId, then
 * initData, then onContentReady. Subclasses override the two hooks, which do nothing by default.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

public abstract class NewBaseActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        // An id of zero or less skips setContentView here.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        initData();
        onContentReady();
    }

    public void onContentReady() {

    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected void initData() {
    }

    @Override
    protected void setupTitleBar(String title, int leftIcon, int rightIcon, int size) {
        super.setupTitleBar(title, leftIcon, rightIcon, size);
        // The back button is wired only when the layout contains one, and it finishes the
        // activity.
        View backView = findViewById(R.id.back);
        if (backView != null)
            backView.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }
}
