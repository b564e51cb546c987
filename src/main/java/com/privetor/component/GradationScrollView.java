/*
 * Forwards every scroll offset change of this ScrollView, after the framework's own handling, to a
 * single listener that also receives the view itself.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to one listener, e.g. to fade a title bar in.
 */
public class GradationScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the callbacks.
     */
    private ScrollListener scrollListener;

    public GradationScrollView(Context context) {
        super(context);
    }

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            // x and y are the new scroll offsets, and oldX and oldY the previous ones, all in
            // pixels.
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
