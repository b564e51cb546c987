/*
 * Declares the callbacks a screen implements, all meant for the UI thread: its host Activity,
 * dismissing progress, messages, toasts and an empty-state view, with errors defaulting to the
 * toast path.
 */
package com.privetor.activity;

import android.app.Activity;

import androidx.annotation.UiThread;

/**
 * 界面接口
 */
public interface ActivityView {

    @UiThread
    Activity getActivity();

    /**
     * 退出进度对话框
     */
    @UiThread
    void dismissProgress();

    @UiThread
    void showMessage(String message);

    @UiThread
    void showToast(String text);

    @UiThread
    void showEmptyView();

    @UiThread
    void hideEmptyView();

    /**
     * An error is shown as a toast.
     */
    @UiThread
    default void showError(String message) {
        showToast(message);
    }
}
