package com.privetor.component.refresh.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The view a RefreshLayout shows in place of an empty list: an image, a text and an action text.
 */
public abstract class NoDataLayout extends RelativeLayout {

    public NoDataLayout(Context context) {
        super(context);
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract NoDataLayout setEmptyText(String text);

    public abstract NoDataLayout setEmptyImage(int resId);

    public abstract NoDataLayout setEmptyActionText(String text);
}
