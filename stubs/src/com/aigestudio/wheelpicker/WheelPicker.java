// Stand-in for AigeStudio WheelPicker (com.aigestudio.wheelpicker.WheelPicker): a vertical wheel of items; the
// item in the middle is the selected one. Dragging or flinging turns it, it settles on an item and then tells
// its OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.Collections;
import java.util.List;

public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Fixed at five; the library takes the visible item count from the wheel_visible_item_count
     * attribute or setVisibleItemCount.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    /** Until data is set, one blank item stands in the wheel. */
    private List data = Collections.singletonList("");
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedItemPosition;
    private int currentItemPosition;
    /** Scroll offset in pixels; item i is in the middle when it equals i * itemHeight. */
    private int scrollOffset;
    private float lastY;
    private final int itemHeight;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the library's wheel_* XML attributes from attrs, so text size, item
     * height and colours stay at the fixed values set below.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
    }

    public List getData() {
        return data;
    }

    /** Replaces the items; the selection stays where it was, or moves to the last item if the list got shorter. */
    public void setData(List data) {
        this.data = data;
        int position = Math.max(0, Math.min(selectedItemPosition, data.size() - 1));
        setSelectedItemPosition(position);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        position = Math.max(0, Math.min(position, data.size() - 1));
        selectedItemPosition = position;
        currentItemPosition = position;
        scrollOffset = position * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
        int first = Math.max(0, scrollOffset / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, scrollOffset / itemHeight + VISIBLE_ITEMS / 2 + 1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = first; i <= last; i++) {
            float itemCenter = centerY + i * itemHeight - scrollOffset;
            float distance = Math.abs(itemCenter - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 0.5f));
            // Fixed colours; the library takes them from setItemTextColor and
            // setSelectedItemTextColor or the matching XML attributes.
            paint.setColor(i == currentItemPosition ? 0xFF333333 : 0xFF999999);
            paint.setAlpha((int) (255 * Math.max(0f, 1f - distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, itemCenter - (metrics.ascent + metrics.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = clampOffset(scrollOffset + (int) (lastY - event.getY()));
                lastY = event.getY();
                updateCurrent();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                scroller.setFinalY(clampOffset(end));
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            updateCurrent();
            invalidate();
            if (scroller.isFinished()) {
                settle();
            }
        }
    }

    private void settle() {
        scrollOffset = currentItemPosition * itemHeight;
        selectedItemPosition = currentItemPosition;
        invalidate();
        if (onItemSelectedListener != null && !data.isEmpty()) {
            onItemSelectedListener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
        }
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, (data.size() - 1) * itemHeight));
    }

    private void updateCurrent() {
        currentItemPosition = Math.max(0, Math.min(data.size() - 1, Math.round(scrollOffset / (float) itemHeight)));
    }
}
