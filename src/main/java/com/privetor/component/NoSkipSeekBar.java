/*
 * Filters touches on a SeekBar so that only a press on or near the thumb can move it, while
 * presses elsewhere on the track are consumed without changing progress. DOWN checks a widened
 * thumb rectangle and sets dragging and thumbTouched; MOVE is passed on only while dragging; UP
 * clears the flags. With the view disabled or no thumb stored, every event goes straight to
 * SeekBar.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 只能点击thumb滑动，点击其他不能滑动的SeekBar
 */

public class NoSkipSeekBar extends SeekBar {
    private boolean thumbTouched = false;
    private boolean dragging;
    /**
     * Holds the drawable given to setThumb; it has no initializer, so a value stored during
     * superclass construction is not reset.
     */
    Drawable thumbDrawable;

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        this.thumbDrawable = thumb;
    }

    public Drawable getSeekBarThumb() {
        return thumbDrawable;
    }


    public NoSkipSeekBar(Context context) {
        super(context);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isTouchOnThumb(MotionEvent event) {
        //获取thumb的方形边界
        Rect bonds = getSeekBarThumb().getBounds();
        Rect realBonds = new Rect();
        //重新扩大边界
        realBonds.left = bonds.left - 50;
        realBonds.right = bonds.right + 50;
        realBonds.bottom = bonds.bottom + 50;
        //点击区域是否在thumb边界内
        return realBonds.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * A negative value maps to DPAD_LEFT, a positive value to DPAD_RIGHT, and zero does nothing;
     * only a key-down is sent.
     */
    private void moveByKey(int key) {
        if (key != 0) {
            key = key < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
            KeyEvent ev = new KeyEvent(KeyEvent.ACTION_DOWN, key);
            onKeyDown(ev.getKeyCode(), ev);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The null check must come first, because isTouchOnThumb reads the thumb's bounds.
        if(!isEnabled() || this.getSeekBarThumb() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()){
            /**按下事件*/
            case MotionEvent.ACTION_DOWN:
                //点击thumb时
                if (isTouchOnThumb(event)) {
                    // Both flags are set only when the press starts on the thumb, and MOVE and UP
                    // use them to decide whether to pass the event on.
                    dragging = true;
                    thumbTouched = true;
                    //把事件交给父类处理
                    return super.onTouchEvent(event);
                } else {
                    //点击不是thumb
                    return true;
                }
                /**抬起事件*/
            case MotionEvent.ACTION_UP:
                // dragging is cleared before the branch, so it is false after every UP.
                dragging = false;
                //如果拖动thumb
                if (thumbTouched) {
                    //把标志位改false
                    thumbTouched = false;
                    //交给父类处理，拖动thumb
                    return super.onTouchEvent(event);
                } else {
                    // An UP that lands on the thumb is passed on even when the press started
                    // elsewhere.
                    if (isTouchOnThumb(event)) {
                        //让父类处理，可以拖动thumb
                        return super.onTouchEvent(event);
                    } else {
                        //点击不是thumb，不处理，阻止事件
                        return true;
                    }
                }
                /**移动事件*/
            case MotionEvent.ACTION_MOVE:
                // Moves from a press that started off the thumb are consumed here, so the progress
                // never follows them.
                if (!dragging) {
                    //如果不是从thumb开始拖动的，不处理
                    return true;
                }
                return super.onTouchEvent(event);
                /**取消事件*/
            case MotionEvent.ACTION_CANCEL:
                // CANCEL resets both flags and then falls through to the default case, so SeekBar
                // also sees the cancel.
                dragging = false;
                thumbTouched = false;
            default:
                return super.onTouchEvent(event);
        }
    }
}
