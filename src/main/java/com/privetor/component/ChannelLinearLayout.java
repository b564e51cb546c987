/*
 * Places children left to right and wraps a child onto a new row when it would pass the available
 * width. onMeasure measures each child at its natural size, computes its box with layoutChild and
 * stores it by view in childBounds. onLayout then places each child at the box stored for it. The
 * fields left, right, top and bottom are a running cursor for one measure pass, and the final
 * bottom becomes the measured height.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privetor.util.UiHelper;

import java.util.Hashtable;

public class ChannelLinearLayout extends ViewGroup {
    /**
     * Cursor for the current measure pass: top is the current row's top, and bottom is the lowest
     * child bottom placed so far.
     */
    int left;
    int right;
    int top;
    int bottom;
    /**
     * Gaps in dp, converted to pixels each time they are used.
     */
    private int marginWidth = 8;
    private int marginHeight = 8;

    private static class ChildBounds {
        int left;
        int top;
        int right;
        int bottom;
    }

    /**
     * Boxes from the last measure pass, keyed by child view; onLayout reads them and places
     * nothing of its own.
     */
    Hashtable<View, ChildBounds> childBounds = new Hashtable<>();

    public ChannelLinearLayout(Context context) {
        super(context);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ChildBounds childBound = childBounds.get(child);
            if (childBound != null) {
                child.layout(childBound.left, childBound.top, childBound.right, childBound.bottom);
            } else {
                // A child with no stored box is logged and left unplaced.
                Log.i("MyLayout", "error");
            }
        }
    }

    public int getMarginHeight() {
        return marginHeight;
    }

    public void setMarginHeight(int marginHeight) {
        this.marginHeight = marginHeight;
    }

    public int getMarginWidth() {
        return marginWidth;
    }

    public void setMarginWidth(int marginWidth) {
        this.marginWidth = marginWidth;
    }

    private int computeLeft(int index) {
        if (index > 0) {
            // Reads the previous child's box from this same pass, so children must be handled in
            // index order; the first child starts at 0.
            return childBounds.get(getChildAt(index - 1)).right + UiHelper.dpToPx(getContext(), marginWidth);
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Reset so each pass starts a fresh first row.
        top = 0;
        bottom = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Specs of 0 are unspecified, so each child takes its natural size regardless of the
            // parent's width.
            child.measure(0, 0);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            ChildBounds childBound = layoutChild(i, childWidth, childHeight, width);
            childBounds.put(child, childBound);
        }
        // height is the lowest bottom of the placed children
        setMeasuredDimension(width, bottom);
    }

    private ChildBounds layoutChild(int i, int childWidth, int childHeight, int width) {
        ChildBounds childBound = new ChildBounds();
        int left = computeLeft(i);
        this.left = left;
        int right = left + childWidth;
        this.right = right;
        // A child that would pass the right edge starts a new row. The new row starts marginHeight
        // below the lowest bottom placed so far.
        if (right > width) {
            // wrap to the next row
            left = 0;
            this.left = left;
            right = left + childWidth;
            this.right = right;
            // Example at density 1 with width 300: the previous right is 250 and the child is 80
            // wide, so left 258 and right 338 exceed 300, and the child moves to 0..80 with top
            // set 8 below the lowest bottom.
            top = this.bottom + UiHelper.dpToPx(getContext(), marginHeight);
        }
        int bottom = top + childHeight;
        // The tallest child in a row sets the bottom, so the next row clears all of it.
        this.bottom = Math.max(this.bottom, bottom);
        childBound.left = left;
        childBound.top = top;
        childBound.right = right;
        childBound.bottom = bottom;
        return childBound;
    }
}
