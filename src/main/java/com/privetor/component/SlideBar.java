/*
 * A vertical strip of index letters that reports which letter is under the finger. setLetters
 * stores the labels and sizes the view to one fixed-height slot per letter, plus one extra slot.
 * onDraw paints the letters centred, with a shaded background while pressed. dispatchTouchEvent
 * maps each touch Y to a letter index and calls the listener on press, on a change of letter while
 * moving, and on release. It also shows the letter's first character in a centred toast, which is
 * cancelled on release, cancel or detach.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetor.util.UiHelper;

/**
 * 字母侧边导航栏
 */
public class SlideBar extends View {

    private Paint paint = new Paint();
    private boolean pressed = false;
    public String[] letters = {};
    /**
     * Converted from dp to pixels on each use. A change shows on the next draw, but the view's
     * height is set only by setLetters.
     */
    private float textHeight = 20f; // unit dp
    private int lastIndex = -1;
    private OnTouchLetterChangeListener touchListener;
    private Toast toast;
    TextView hintText;
    private String lastLetter;
    private GradientDrawable indicatorBackground;

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
        invalidate();
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        // getLayoutParams must already be non-null here. With 26 letters and 20 dp slots, the
        // height becomes 27 * 20 = 540 dp, one slot more than the letters need.
        if (letters != null) {
            int length = letters.length;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = getLetterY(getContext(), length);
            setLayoutParams(layoutParams);
        }
    }

    public SlideBar(Context context) {
        super(context);
        FrameLayout hintView = new FrameLayout(getContext());
        hintText = new TextView(getContext());
        hintText.setTextColor(Color.WHITE);
        hintText.setIncludeFontPadding(false);
        hintText.setTextSize(70.0f);
        hintText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiHelper.dpToPx(getContext(),90f), UiHelper.dpToPx(getContext(),90f));
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(0x7FFF6600);
        backgroundShape.setCornerRadius(UiHelper.dpToPx(getContext(),4f));
        hintView.setBackground(backgroundShape);
        hintView.addView(hintText, params);
        toast = new Toast(getContext());
        toast.setView(hintView);
        // A duration of 0 equals Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.setGravity(Gravity.CENTER, 0, 0);

        indicatorBackground = new GradientDrawable();
        indicatorBackground.setColor(0x55000000);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout hintView = new FrameLayout(getContext());
        hintText = new TextView(getContext());
        hintText.setTextColor(Color.WHITE);
        hintText.setIncludeFontPadding(false);
        hintText.setTextSize(70.0f);
        hintText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiHelper.dpToPx(getContext(),90f), UiHelper.dpToPx(getContext(),90f));
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(0x7FFF6600);
        backgroundShape.setCornerRadius(UiHelper.dpToPx(getContext(),4f));
        hintView.setBackground(backgroundShape);
        hintView.addView(hintText, params);
        toast = new Toast(getContext());
        toast.setView(hintView);
        toast.setDuration(0);
        toast.setGravity(Gravity.CENTER, 0, 0);

        indicatorBackground = new GradientDrawable();
        indicatorBackground.setColor(0x55000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicatorBackground.setBounds(0, 0, w, h);
        indicatorBackground.setCornerRadius(UiHelper.dpToPx(getContext(), 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.length == 0) {
            return;
        }
        //获取宽
        int width = getWidth();
        //获取每个的高度
        int letterHeight = getLetterHeight(getContext());
        if (pressed) {
            indicatorBackground.draw(canvas);
        }
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        // Font size is half the view's width, so letters scale with the strip's width rather than
        // with textHeight.
        paint.setTextSize(width / 2f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = letterHeight - ((int) Math.ceil(fm.descent - fm.ascent) - UiHelper.dpToPx(getContext(), 5f));
        // This works out to (font line height - 5 dp) / 2 in integer pixels, and it is added to
        // every baseline at letterHeight * (i + 1).
        int offset = (height + letterHeight) / 2 - height;
        for (int i = 0; i < letters.length; i++) {
            float x = (width / 2f) - (paint.measureText(letters[i]) / 2f);
            canvas.drawText(letters[i], x, letterHeight * (i + 1) + offset, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch Y is scaled to the whole view height, not the drawn slots. With 26 letters over
        // 540 dp, y = 100 dp gives 4.8, which casts to 4. Truncation toward zero maps points
        // slightly above the top to 0. Indexes at or past the length are ignored below, and null
        // letters yield -1.
        int evenY = letters == null ? -1 : (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                //监听不为空时回调当前选中的字母并显示提示
                if (touchListener != null && evenY >= 0 && evenY < letters.length) {
                    touchListener.onTouchLetterChanged(event, letters[evenY]);
                    showHint(evenY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Compared with the previous event's index, so the listener fires only when the
                // finger crosses into another slot.
                if (evenY != lastIndex) {
                    if (touchListener != null && evenY >= 0 && evenY < letters.length) {
                        touchListener.onTouchLetterChanged(event, letters[evenY]);
                        showHint(evenY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                if (toast != null) {
                    toast.cancel();
                }
                // Clearing this lets the next press show the hint again, even for the same letter.
                lastLetter = null;
                if (touchListener != null && evenY >= 0 && evenY < letters.length) {
                    touchListener.onTouchLetterChanged(event, letters[evenY]);
                }
                invalidate();
                break;
        }
        // Recorded for every action, including indexes outside the letters.
        lastIndex = evenY;
        // Returning true claims the whole gesture, so this view receives the following move and up
        // events.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (toast != null) {
            toast.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void showHint(int index) {
        String letter = letters[index];
        // Only the first character is shown and compared, so "AB" followed by "AC" shares one hint
        // and the toast is not shown again.
        if (letter.length() > 1) {
            letter = letter.substring(0, 1);
        }
        if (letter.equals(lastLetter)) {
            return;
        }
        lastLetter = letter;
        if (toast == null) {
            return;
        }
        hintText.setText(letter);
        toast.show();
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener onTouchLetterListener) {
        this.touchListener = onTouchLetterListener;
    }

    public interface OnTouchLetterChangeListener {
        public void onTouchLetterChanged(MotionEvent event, String touchLetter);
    }

    private int getLetterHeight(Context context) {
        return UiHelper.dpToPx(context, textHeight);
    }

    /**
     * 获取字母的Y坐标
     */
    public int getLetterY(Context context, int index) {
        return getLetterHeight(context) * (index + 1);
    }
}
