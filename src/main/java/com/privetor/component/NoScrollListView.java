/*
 * A ListView that measures itself tall enough for all its items, for use inside a scrolling
 * parent.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 屏幕显示完全的listview
 */
public class NoScrollListView extends ListView {
    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced with AT_MOST 65536 px, so ListView measures
        // every item up to that cap instead of filling the given height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                65536, MeasureSpec.AT_MOST));
    }
}
