package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawer layout that may sit in a wrap_content parent: DrawerLayout insists on exact measure
 * specs, so the given sizes are passed on as exact ones.
 */
public class CorrectMeasureDrawerLayout extends LooseGravityLimitDrawerLayout {
    /**
     * Set by a screen with nested drawers when closing the inner drawer should close the outer
     * one as well; the screen reads and resets it in its drawer listener.
     */
    private boolean closeMore;

    public CorrectMeasureDrawerLayout(Context context) {
        super(context);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isCloseMore() {
        return closeMore;
    }

    public void setCloseMore(boolean closeMore) {
        this.closeMore = closeMore;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY));
    }
}
