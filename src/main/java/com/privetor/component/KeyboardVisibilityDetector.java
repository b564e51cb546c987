/*
 * Watches a view's global layout passes to tell whether the soft keyboard is up. Each pass
 * compares the root view's height with the height of the window's visible frame. A gap over 500 px
 * counts as shown and a gap under 500 as hidden, and keyboardShown makes the callback fire only
 * when that state flips. The constructor registers the listener at once, so passes before
 * setCallback update the state but notify no one.
 */
package com.privetor.component;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 实现软键盘检测
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener{
    public interface KeyboardCallback {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }

    private final View view;
    private boolean keyboardShown;
    private KeyboardCallback keyboardCallback;
    private int keyboardHeight;

    public KeyboardVisibilityDetector(View view) {
        this(view, false);
    }

    public KeyboardVisibilityDetector(View view, boolean keyboardShown) {
        this.view = view;
        this.keyboardShown = keyboardShown;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        final int screenHeight = view.getRootView().getHeight();
        // Example: root 2000 px and a visible frame from 0 to 1200 give a gap of 800, which is
        // reported as the keyboard height.
        int heightDifference = screenHeight - (r.bottom-r.top);
        boolean visible = heightDifference > 500;
        if (!keyboardShown && visible) {
            keyboardShown = true;
            notifyKeyboardShown(heightDifference);
        } else if (keyboardShown && heightDifference < 500) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    /**
     * Changes the state without notifying; the next layout pass compares against it.
     */
    public void setKeyboardShown(boolean keyboardShown) {
        this.keyboardShown = keyboardShown;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * Holds the gap from the last show, 0 before any show, and is not cleared on hide.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setCallback(KeyboardCallback keyboardCallback) {
        this.keyboardCallback = keyboardCallback;
    }

    private void notifyKeyboardShown(int heightDifference) {
        keyboardHeight = heightDifference;
        if (keyboardCallback != null) {
            keyboardCallback.onKeyboardShown(heightDifference);
        }
    }

    private void notifyKeyboardHidden() {
        if (keyboardCallback != null) {
            keyboardCallback.onKeyboardHidden();
        }
    }
}
