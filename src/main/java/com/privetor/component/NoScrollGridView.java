/*
 * A GridView that measures itself tall enough for all its rows instead of one row's height, for
 * use inside a scrolling parent.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**屏幕显示完全的GridView
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec from the parent is replaced with AT_MOST 2048 px, so GridView measures
        // all rows up to that cap; anything taller is cut off.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                2048, MeasureSpec.AT_MOST));
    }
}
