package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawer layout that may sit in a wrap_content parent: DrawerLayout insists on exact measure
 * specs, so the given sizes are passed on as exact ones.
 */
public class CorrectMeasureDrawerLayout extends LooseGravityLimitDrawerLayout {

    public CorrectMeasureDrawerLayout(Context context) {
        super(context);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorrectMeasureDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY));
    }
}
