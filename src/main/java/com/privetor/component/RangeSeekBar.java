/*
 * Maps values linearly onto a track inset by one thumb radius and lets a drag move the thumb
 * nearest the press. Moves clamp that thumb against the other, redraw and report the range; the
 * listener also hears start on press and stop on release or cancel, while setValue moves thumbs
 * silently. Touch is ignored until the first setValue fixes the ends.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs picking a range. The first setValue also fixes the ends of the track;
 * later calls move the thumbs within them.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onStartTrackingTouch(RangeSeekBar view);

        void onRangeChanged(RangeSeekBar view, float min, float max);

        void onStopTrackingTouch(RangeSeekBar view);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten dp in pixels; both line strokes are a third of it and the thumb shadow a quarter.
     */
    private final float thumbRadius;
    private boolean hasBounds;
    /**
     * Track ends, fixed once; min and max stay within them, with min never above max, when the
     * first call passes a min no greater than its max.
     */
    private float lowest;
    private float highest;
    private float min;
    private float max;
    /**
     * The thumb being dragged: 0 none, 1 lower, 2 upper.
     */
    private int dragging;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFE5E5E5);
        trackPaint.setStrokeWidth(thumbRadius / 3);
        rangePaint.setColor(0xFFFF6600);
        rangePaint.setStrokeWidth(thumbRadius / 3);
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(thumbRadius / 4, 0, 0, 0x55000000);
        // Shadow layers on circles are drawn only in software on older hardware-accelerated
        // canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, thumbPaint);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * With ends 0..100 from a first call setValue(0, 100), setValue(-5, 30) gives 0..30 and
     * setValue(50, 20) gives 50..50, as max is raised to the clamped min.
     */
    public void setValue(float min, float max) {
        if (!hasBounds) {
            hasBounds = true;
            lowest = min;
            highest = max;
        }
        this.min = Math.max(lowest, Math.min(min, highest));
        this.max = Math.max(this.min, Math.min(max, highest));
        invalidate();
    }

    public float[] getCurrentRange() {
        return new float[]{min, max};
    }

    protected void notifyStart() {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    protected void notifyChanged() {
        if (listener != null) {
            listener.onRangeChanged(this, min, max);
        }
    }

    protected void notifyStop() {
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toX(float value) {
        // Example: ends 0..100, track 20..220, value 25 gives 20 + 200 * 25 / 100 = 70; equal ends
        // put every value at the left edge instead of dividing by zero.
        return highest == lowest ? left() : left() + (right() - left()) * (value - lowest) / (highest - lowest);
    }

    private float toValue(float x) {
        // Clamping x makes a drag past an end give that end's value; the divisor of at least 1
        // covers a track with no width before layout.
        float ratio = (Math.max(left(), Math.min(x, right())) - left()) / Math.max(1f, right() - left());
        return lowest + (highest - lowest) * ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(left(), y, right(), y, trackPaint);
        canvas.drawLine(toX(min), y, toX(max), y, rangePaint);
        canvas.drawCircle(toX(min), y, thumbRadius, thumbPaint);
        canvas.drawCircle(toX(max), y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !hasBounds) {
            // Returning false on the press means no later events of that gesture reach this view.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - toX(min)) <= Math.abs(x - toX(max)) ? 1 : 2;
                // Overlapping thumbs always tie and the lower one could only go left, so a press
                // to their right takes the upper thumb.
                if (min == max && x > toX(max)) {
                    dragging = 2;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyStart();
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = toValue(x);
                if (dragging == 1) {
                    min = Math.min(value, max);
                } else if (dragging == 2) {
                    max = Math.max(value, min);
                }
                invalidate();
                notifyChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                notifyStop();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
