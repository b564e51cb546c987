/*
 * Lets a row slide left by dragging its surface (last child) with ViewDragHelper, between left 0
 * and minus the width of the action view (first child). After every move, layoutBottom re-places
 * the action view for the current ShowMode. On release the helper settles the row fully open or
 * closed, and computeScroll must keep calling continueSettling until the settle ends. onLayout
 * keeps the surface's offset across layout passes, and listeners are told open or close when a
 * move starts, not when it ends.
 */
package com.privetor.component.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides left to reveal its actions. The first child is the action view, laid at the
 * right edge; the last child is the surface that the finger drags.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Read from the surface's left edge by getOpenStatus, so a row that is still settling counts
     * as Middle.
     */
    public enum Status {
        Middle, Open, Close
    }

    /**
     * PullOut: the actions slide in with the surface. LayDown: they lie still under it.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    /**
     * Fired by notifyStatus when a release or an open/close call starts a move, even if the row is
     * already in that state.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private final List<SwipeListener> listeners = new ArrayList<>();

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the surface can be dragged. With one child, that child is the surface and
                // there is no action view, so the clamp pins it at 0.
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps left within [-d, 0] for drag distance d. With d = 200, a left of -250
                // becomes -200 and a left of 30 becomes 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // When there is no action view the range is 0, so the helper's touch-slop check
                // fails and no drag starts.
                return getDragDistance();
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                layoutBottom(left);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens the row and any rightward fling closes it. With no
                // velocity, the row opens once it has passed half the distance, using integer
                // division. With d = 200, a release at -120 opens (120 > 100) and a release at
                // -100 closes.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragDistance() / 2);
                dragHelper.settleCapturedViewAt(open ? -getDragDistance() : 0, 0);
                invalidate();
                notifyStatus(open);
            }
        });
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void layoutBottom(int surfaceLeft) {
        View bottom = getBottomView();
        if (bottom == null) {
            return;
        }
        int width = bottom.getMeasuredWidth();
        // PullOut puts the action view just right of the surface: a width of 1080 and a
        // surfaceLeft of -200 give a left of 880. LayDown pins it to the right edge whatever the
        // surface does.
        int left = showMode == ShowMode.PullOut ? getMeasuredWidth() + surfaceLeft : getMeasuredWidth() - width;
        bottom.layout(left, bottom.getTop(), left + width, bottom.getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout's layout puts each child back at its gravity position, so the surface offset
        // is saved first and restored afterwards. This keeps an open row open through
        // requestLayout.
        View surface = getSurfaceView();
        int surfaceLeft = surface == null ? 0 : surface.getLeft();
        super.onLayout(changed, left, top, right, bottom);
        if (surface != null) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
            layoutBottom(surface.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled row falls back to FrameLayout. An enabled row consumes every event so that
        // the helper sees the whole gesture.
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getLeft() == 0) {
            return Status.Close;
        }
        return surface.getLeft() == -getDragDistance() ? Status.Open : Status.Middle;
    }

    /**
     * With no action view the distance is 0, so this moves the surface to 0 and reports onClose.
     */
    public void open() {
        moveTo(-getDragDistance(), true);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    private void moveTo(int left, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns false when the surface is already there. The jump branch then
        // moves by zero and only re-places the action view. During a slide, onViewPositionChanged
        // re-places it on every frame.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            surface.offsetLeftAndRight(left - surface.getLeft());
            layoutBottom(left);
        }
        notifyStatus(left != 0);
    }

    private void notifyStatus(boolean open) {
        // Iterates over a copy so that a listener may add listeners during the callback.
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }
}
