/*
 * Pull-to-refresh layout that stays out of mainly horizontal drags. It records where a touch
 * starts, and once the finger has moved past the touch slop further sideways than vertically, it
 * stops intercepting for the rest of that gesture. Horizontal gestures therefore reach child views
 * such as swipeable rows, while vertical ones are still judged by the default refresh logic.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Platform touch slop in pixels for this device; smaller movements do not count as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 滑动距离必须要大于touchSlop的值才判定为滑动
    private int touchSlop;
    // 标记当前事件是否超过touchSlop变量，即判定为滑动
    private boolean isSwiping;
    // 按下时的Y轴位置
    private float downY;
    private float downX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSwiping) {
                    // Once a gesture has been classed as horizontal, every further move is left to
                    // the children until the gesture ends.
                    return false;
                }
                final float currentY = ev.getY();
                float currentX = ev.getX();
                float disY = Math.abs(currentY - downY);
                float disX = Math.abs(currentX - downX);
                // Example: with a slop of 8 px, a move of 20 px sideways and 5 px down gives 20 >
                // 8 and 20 > 5, so the gesture is horizontal and is not intercepted. A move of 6
                // px sideways stays with the default handling.
                if (disX > touchSlop && disX > disY) {
                    isSwiping = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSwiping = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
