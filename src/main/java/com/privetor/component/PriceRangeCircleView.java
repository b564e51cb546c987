package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;

/**
 * A ring showing one share of a total: the arc covers the given percent of the circle, starting
 * at the top and running clockwise, with "NN%" written in the middle.
 */
public class PriceRangeCircleView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;

    public PriceRangeCircleView(Context context) {
        this(context, null);
    }

    public PriceRangeCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = UiHelper.dpToPx(context, 6);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#eeeeee"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.parseColor("#ff6600"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UiHelper.dpToPx(context, 13));
    }

    /**
     * Takes the percent as text, e.g. "30"; text that is no number counts as 0. Values are kept
     * within 0..100. Returns this view so the caller can invalidate it.
     */
    public PriceRangeCircleView setPercent(String percent) {
        int value = (int) CommonUtils.toFloat(percent);
        this.percent = Math.max(0, Math.min(100, value));
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferred = UiHelper.dpToPx(getContext(), 72);
        int width = resolveSize(preferred, widthMeasureSpec);
        int height = resolveSize(preferred, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90, 360f * percent / 100, false, arcPaint);
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", oval.centerX(), baseline, textPaint);
    }
}
