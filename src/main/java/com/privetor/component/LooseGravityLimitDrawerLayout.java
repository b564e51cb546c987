package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that stays quiet about touches its drawers cannot take: a touch event the
 * drawer logic fails on (a lost pointer, a child without drawer gravity) is dropped instead of
 * crashing the page. It also loosens DrawerLayout's limit of one drawer per edge: screens put
 * two drawers on the same edge (series, then models) and open them one over the other.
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

    /**
     * DrawerLayout refuses to measure a second drawer on an edge; then every child is measured to
     * this layout's size, drawers included (they are laid out off screen until opened).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                }
            }
        }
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
