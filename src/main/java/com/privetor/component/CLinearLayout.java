/*
 * Turns the first child into a collapsible header that slides away as the layout's own content
 * scrolls, from offset 0 (header shown) to topHeight (header hidden). onMeasure enlarges the
 * height spec by the header's height so the other children still fill the original height once the
 * header is scrolled off. dispatchTouchEvent takes over vertical drags to move between the two
 * offsets, cancelling the children's gesture while it does so. A downward drag with the header
 * hidden only reveals it when the attached list is at its very top. On release it can animate to
 * the nearer end through the Scroller and computeScroll, and onScrollChanged reports each position
 * to the listener.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CLinearLayout extends LinearLayout {
    /**
     * When true, a release that leaves the offset between the two ends animates to whichever end
     * is nearer.
     */
    private boolean autoRecover = true;
    /**
     * Header height plus its vertical margins, and the scroll offset at which the header is fully
     * hidden; stays -1 until a measure pass sees a visible header.
     */
    private int topHeight = -1;
    private Scroller scroller;
    private AbsListView listView;
    private OnScrollListener scrollListener;

    private View headerView;


    public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    public CLinearLayout(Context context) {
        this(context, null);
    }

    public CLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is treated as the header, so the layout needs at least one child.
        headerView = getChildAt(0);
        if (headerView.getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        ViewGroup.MarginLayoutParams headLayoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        int topMargin = headLayoutParams.topMargin;
        int bottomMargin = headLayoutParams.bottomMargin;
        topHeight = headerView.getMeasuredHeight();
        if (topMargin != 0) {
            topHeight += topMargin;
        }
        if (bottomMargin != 0) {
            topHeight += bottomMargin;
        }
        // Example: a header measured at 120 with margins of 10 and 10 gives topHeight 140, so a
        // 1000px spec becomes 1140 with the same mode, and at offset 140 the rest still fills
        // 1000.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int supHeight = MeasureSpec.makeMeasureSpec(heightSize + (topHeight == -1 ? 0 : topHeight), MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, supHeight);
    }

    protected void initScroller(Context context) {
        scroller = new Scroller(context);
    }


    public void setListView(AbsListView listView) {
        this.listView = listView;
    }


    public void setAutoRecover(boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    public int getTopHeight() {
        return topHeight;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    private float downX, downY;
    float lastRawY;
    private boolean childCancelled;

    /**
     * Sends children one ACTION_CANCEL per takeover, so a child that saw the down event stops
     * acting on it; the flag blocks repeats until it is reset.
     */
    private void cancelChildren(MotionEvent ev) {
        if (childCancelled) {
            return;
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        childCancelled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no list, no measured header, or the header gone, touches go straight to the
        // children unchanged.
        if (listView == null || topHeight <= 0 || headerView.getVisibility() == GONE) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastRawY = ev.getRawY();
                childCancelled = false;
                // A new touch stops a running snap so the drag continues from the current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scrollY = getScrollY();
                // Example with topHeight 140: a release at 90 (above 70) snaps to 140, and one at
                // 50 snaps to 0; returning false keeps the release from the already cancelled
                // children.
                if (scrollY != topHeight && scrollY != 0) {
                    if (autoRecover) {
                        if (scrollY > topHeight * 1f / 2) {
                            smoothScrollTo(topHeight);
                        } else {
                            smoothScrollTo(0);
                        }
                        cancelChildren(ev);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    // 水平方向
                    break;
                }

                int curScrollY = getScrollY();
                // Finger travel since the last event, where positive means the finger moved down,
                // which lowers the offset and reveals the header.
                int deltaY = (int) (ev.getRawY() - lastRawY + 0.5);
                if (curScrollY >= topHeight && deltaY > 0) {
                    int index = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(0);
                    int top = 0;
                    if (view != null) {
                        top = view.getTop();
                    }
                    // only reveal the header once the list is scrolled to its very top
                    if (index != 0 || top != 0) {
                        break;
                    }
                }

                // Already at an end and moving further past it, so the drag is left to the
                // children.
                if (curScrollY <= 0 && deltaY > 0 || curScrollY >= topHeight && deltaY < 0) {
                    break;
                }
                // Clamps so the offset stays within 0 and topHeight. Example: at 130 of 140 with
                // deltaY -20, deltaY becomes -10 and scrollBy lands exactly on 140.
                if (deltaY < 0) {
                    if (curScrollY - deltaY >= topHeight) {
                        deltaY = -(topHeight - curScrollY);
                    }
                } else if (deltaY > 0) {
                    // Example: at 15 with deltaY 20, deltaY becomes 15 and scrollBy lands on 0.
                    if (curScrollY - deltaY <= 0) {
                        deltaY = 0 - curScrollY;
                        deltaY = -deltaY;
                    }
                }
                cancelChildren(ev);
                scrollBy(0, -deltaY);
                lastRawY = ev.getRawY();
                return true;
        }
        // Updated for every event passed through, so the next intercepted move counts only the
        // travel from here.
        lastRawY = ev.getRawY();
        // Children cancelled earlier in this gesture get a synthetic down first, so the move
        // handed back to them starts a fresh gesture.
        if (childCancelled && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            MotionEvent down = MotionEvent.obtain(ev);
            down.setAction(MotionEvent.ACTION_DOWN);
            super.dispatchTouchEvent(down);
            down.recycle();
            childCancelled = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        if (topHeight <= 0 || headerView.getVisibility() == GONE) {
            return;
        }
        int y = getScrollY();
        if (y == topHeight) {
            scrollListener.onHeaderHidden();
        }
        if (y == 0) {
            scrollListener.onHeaderShown();
        }
        // The fraction runs from 0 with the header shown to 1 with it hidden; for example, 70 of
        // 140 gives 0.5.
        scrollListener.onScrolled(topHeight, y * 1f / topHeight);
    }

    /**
     * Starts a 200 ms animation; invalidate triggers computeScroll on the next draw, which then
     * moves the offset.
     */
    private void smoothScrollTo(int destY) {
        int scrollY = getScrollY();
        int delta = destY - scrollY;
        scroller.startScroll(0, scrollY, 0, delta, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame applies the next scroller position and requests another frame until the
        // animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    public interface OnScrollListener {
        void onHeaderShown();

        void onScrolled(int headerHeight, float currentFraction);

        void onHeaderHidden();
    }
}
