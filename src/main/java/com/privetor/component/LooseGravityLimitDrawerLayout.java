package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that stays quiet about touches its drawers cannot take: a touch event the
 * drawer logic fails on (a lost pointer, a child without drawer gravity) is dropped instead of
 * crashing the page.
 */
public class LooseGravityLimitDrawerLayout extends DrawerLayout {

    /**
     * Listener of the drawers' slide, open, close and state changes.
     */
    public interface DrawerStateListener extends DrawerLayout.DrawerListener {
    }

    public LooseGravityLimitDrawerLayout(Context context) {
        super(context);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
