/*
 * Lets a listener typed to this class hear drag start, each range change and drag end. Each hook
 * runs the parent's notification first, then the listener if one is set.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range slider of a filter page, whose listener gets this type.
 */
public class FilterRangeSeekBar extends RangeSeekBar {

    public interface OnRangeChangedListener {
        void onStartTrackingTouch(FilterRangeSeekBar view);

        void onRangeChanged(FilterRangeSeekBar view, float min, float max);

        void onStopTrackingTouch(FilterRangeSeekBar view);
    }

    /**
     * When this is null there are no typed callbacks, but the parent's own notifications still
     * run.
     */
    private OnRangeChangedListener filterListener;

    public FilterRangeSeekBar(Context context) {
        super(context);
    }

    public FilterRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.filterListener = listener;
    }

    @Override
    protected void notifyStart() {
        super.notifyStart();
        if (filterListener != null) {
            filterListener.onStartTrackingTouch(this);
        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        if (filterListener != null) {
            // Element 0 is passed as the lower bound and element 1 as the upper bound of the
            // current selection.
            float[] range = getCurrentRange();
            filterListener.onRangeChanged(this, range[0], range[1]);
        }
    }

    @Override
    protected void notifyStop() {
        super.notifyStop();
        if (filterListener != null) {
            filterListener.onStopTrackingTouch(this);
        }
    }
}
