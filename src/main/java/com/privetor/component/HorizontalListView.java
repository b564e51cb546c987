/*
 * Builds a child view for every adapter position at once, without recycling, and rebuilds them all
 * whenever the adapter reports a change. onMeasure sums the children's natural widths into
 * rowWidth, onLayout places the children edge to edge, and the touch methods use rowWidth to limit
 * how far the row scrolls. Taps reach the children normally; a horizontal drag beyond the touch
 * slop is taken over and turned into scrolling.
 */
package com.privetor.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A one-row list: every item of the adapter is laid out left to right at its own width, and the
 * row scrolls sideways with a drag when it is wider than the view. A tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Padding plus the sum of the child widths from the last measure; the scroll limits use it, so
     * they reflect the last measure pass.
     */
    private int rowWidth;
    private float lastX;
    /**
     * Both a change and an invalidation rebuild every child from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so that its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillItems();
    }

    private void fillItems() {
        removeAllViewsInLayout();
        // Scrolling resets to the start because the rebuilt row may be narrower than the old one.
        scrollTo(0, 0);
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // No convert view is passed, so the adapter supplies a view for each position on every
            // rebuild.
            View child = adapter.getView(i, null, this);
            // Routes each child's click to performItemClick with its own position and the
            // adapter's id for that position.
            child.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        // An unspecified width lets each child take its own width, however wide the row gets.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        rowWidth = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            rowWidth += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted width at an AT_MOST or EXACTLY bound, so rowWidth can exceed
        // the measured width, and the difference is what can be scrolled.
        setMeasuredDimension(resolveSize(rowWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
        }
        // A sideways drag of more than the touch slop scrolls the row instead of tapping an item.
        return ev.getAction() == android.view.MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - lastX) > android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_MOVE) {
            // Example: rowWidth 900 in a 400-wide view allows scrolling from 0 to 500, and moving
            // the finger 30 px left raises scrollX by 30, clamped to that range.
            int maxScroll = Math.max(0, rowWidth - getWidth());
            int x = (int) (getScrollX() + lastX - ev.getX());
            scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
        }
        // Updated on every event, including a down that reaches here when no child took it, so
        // each move is measured from the previous event.
        lastX = ev.getX();
        return true;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            // Brings the child's left edge to the view's left, clamped so the row never scrolls
            // past either end.
            scrollTo(Math.max(0, Math.min(Math.max(0, rowWidth - getWidth()), child.getLeft())), 0);
        }
    }
}
