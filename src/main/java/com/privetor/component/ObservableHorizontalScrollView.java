/*
 * A HorizontalScrollView that forwards every scroll-position change to one registered listener,
 * for example to keep another view scrolled in step.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView
{
    /** 监听  */
    private ScrollChangeListener scrollListener;

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置滚动接口
     *
     * @param scrollListener
     */
    public void setSyncScrollListener(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Super runs first so the view's own scroll handling is done before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, scrolling works as usual and nothing is reported.
        if(scrollListener != null)
        {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

}
