/*
 * Extends ScrollView only to forward every scroll-offset change, old and new, to a single
 * listener. A later setScrollViewListener call replaces the listener, and passing null stops the
 * callbacks.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollChangedScrollView extends ScrollView {
    public interface ScrollListener{
        void onScroll(ScrollChangedScrollView scrollView, int x, int y, int oldx, int oldy);
    }
    private ScrollListener listener;

    public ScrollChangedScrollView(Context context) {super(context);}
    public ScrollChangedScrollView(Context context, AttributeSet attrs) {super(context, attrs);}
    public ScrollChangedScrollView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}
    public void setScrollViewListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call runs first, so the view's own scroll handling is finished before the
        // listener sees the offsets.
        super.onScrollChanged(x, y, oldx, oldy);
        if(listener != null){
            listener.onScroll(this, x, y, oldx, oldy);
        }
    }
}
