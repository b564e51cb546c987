/*
 * Draws one vertical bar per item across the view's width, scaled against the largest parsed
 * value, with the value text above each bar and the label below. setData replaces the items and
 * redraws. playAnimation drives progress from 0 to 1 so the bars grow from the baseline; at all
 * other times progress rests at 1, so the bars draw at full height.
 */
package com.privetor.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart of prices: one bar per item, its value above it and its label below, the bars
 * growing from the baseline when the animation plays.
 */
public class BarChartView extends View {

    /**
     * One bar: its label and its value in text (e.g. a price in 10,000 yuan).
     */
    public static class BarChartItem {
        private final String label;
        private final String value;

        public BarChartItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        /**
         * Gives the bar height its number. A null or unparsable value counts as 0, so its bar is
         * flat while its text still shows.
         */
        float number() {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                return 0f;
            }
        }
    }

    private final List<BarChartItem> items = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long animationDuration = 800;
    /**
     * Fraction of each bar's height that is drawn, from 0 to 1. It stays 1 outside an animation,
     * so a chart that is never animated shows full bars.
     */
    private float progress = 1f;
    private ValueAnimator animator;

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0xFFFF6600);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Copies the entries into the view's own list, so later changes to the caller's list are not
     * drawn until setData is called again; null clears the chart.
     */
    public void setData(List<BarChartItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        invalidate();
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    public void playAnimation() {
        // Cancels any running animator first, so two animators never write progress at once.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting to 1 leaves a cancelled animation's bars at full height rather than frozen
        // midway.
        progress = 1f;
    }

    @Override
    public void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float max = 0f;
        for (BarChartItem item : items) {
            max = Math.max(max, item.number());
        }
        float textHeight = textPaint.getTextSize() * 1.5f;
        // Example with height 300, no padding and text size 30: textHeight is 45, baseline 255 and
        // top 45, so bars span up to 210 px, leaving room for the value above and the label below.
        float baseline = getHeight() - getPaddingBottom() - textHeight;
        float top = getPaddingTop() + textHeight;
        // Each item gets an equal slot, and its bar is half the slot wide and centred in it; for
        // example, width 600 with 3 items gives slots of 200, bars of 100 and centres at 100, 300
        // and 500.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) items.size();
        float barWidth = slot / 2;
        for (int i = 0; i < items.size(); i++) {
            BarChartItem item = items.get(i);
            float centerX = getPaddingLeft() + slot * i + slot / 2;
            // Example: value 5, max 10 and progress 0.5 over a 210 px span give 52.5 px. When max
            // is 0 or less, every bar is drawn flat and no division by max happens.
            float height = max <= 0 ? 0 : (baseline - top) * item.number() / max * progress;
            canvas.drawRect(centerX - barWidth / 2, baseline - height, centerX + barWidth / 2, baseline, barPaint);
            canvas.drawText(item.getValue() == null ? "" : item.getValue(), centerX, baseline - height - textPaint.getTextSize() / 2, textPaint);
            canvas.drawText(item.getLabel() == null ? "" : item.getLabel(), centerX, baseline + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }
}
