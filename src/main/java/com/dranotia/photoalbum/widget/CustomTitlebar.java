/*
 * Builds a white title bar from three single-line TextViews inside a RelativeLayout: a title
 * centred in the bar, and left and right items that sit vertically centred against the bar's left
 * and right edges. The views are created and placed once in the constructor, and the public
 * setters only restyle them. Each setter returns the bar itself so calls can be chained, for
 * example setTitle(...).setLeftIcon(...).setLeftClickListener(...). Sizes given in dp are turned
 * into pixels with dp2px, using the display density of the Context passed in.
 */
package com.dranotia.photoalbum.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dranotia.photoalbum.util.TintUtils;

public class CustomTitlebar extends RelativeLayout {
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;

    public CustomTitlebar(Context context) {
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends up here, so the three child views exist before any setter can be
     * called.
     */
    public CustomTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        titleText = new TextView(context);
        leftText = new TextView(context);
        rightText = new TextView(context);

        // Defaults: dark grey 15sp side items and a black 17sp title, with font padding turned off
        // so the text sits tightly inside the bar's height.
        leftText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextColor(Color.BLACK);
        rightText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(17f);
        leftText.setTextSize(15f);
        rightText.setTextSize(15f);
        titleText.setIncludeFontPadding(false);
        leftText.setIncludeFontPadding(false);
        rightText.setIncludeFontPadding(false);

        LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not in the space between the side items, so a
        // long title can overlap them.
        titleTextParams.addRule(CENTER_IN_PARENT);
        titleText.setSingleLine();
        addView(titleText, titleTextParams);

        LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftTextParams.addRule(CENTER_VERTICAL);
        leftTextParams.addRule(ALIGN_PARENT_LEFT);
        leftText.setSingleLine();
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftText, leftTextParams);

        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightTextParams.addRule(CENTER_VERTICAL);
        rightText.setSingleLine();
        rightTextParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightText, rightTextParams);

        // The 15dp horizontal padding insets the left and right items from the bar's edges; at
        // density 2.0 this is 30px on each side.
        int padding = dp2px(context, 15);
        setPadding(padding, 0, padding, 0);
        setBackgroundColor(Color.WHITE);
        if (attrs == null) {
            return;
        }
    }

    /**
     * A null or empty title is ignored and the previous title stays in place.
     */
    public CustomTitlebar setTitle(String title) {
        if (isEmpty(title)) return this;
        titleText.setText(title);
        return this;
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, so 20 here means 20sp.
     */
    public CustomTitlebar setTitleSize(int size) {
        titleText.setTextSize(size);
        return this;
    }

    /**
     * The drawable is wrapped so it can be tinted, and the same color is passed for both arguments
     * of the color-state-list helper. setCompoundDrawables draws nothing unless bounds are set, so
     * fixed 10×18 dp bounds are applied whatever the image's own size; the icon is then placed
     * before the left text with a 10dp gap.
     */
    public CustomTitlebar setLeftIcon(@DrawableRes int resId, int color) {
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(resId));
        DrawableCompat.setTintList(drawable, TintUtils.createColorStateList(color, color));
        drawable.setBounds(0, 0, dp2px(leftText.getContext(), 10), dp2px(leftText.getContext(), 18));
        leftText.setCompoundDrawables(drawable, null, null, null);
        leftText.setCompoundDrawablePadding(dp2px(getContext(), 10));
        return this;
    }

    /**
     * A null or empty value is replaced by a single space rather than ignored, so whatever text
     * was there before is always replaced.
     */
    public CustomTitlebar setLeftText(String text) {
        if (isEmpty(text)) {
            text = " ";
        }
        leftText.setText(text);
        return this;
    }

    public CustomTitlebar setLeftTextSize(int size) {
        leftText.setTextSize(size);
        return this;
    }

    /**
     * The bounds come from the drawable's minimum width and height, and the icon is drawn to the
     * left of the right item's text.
     */
    public CustomTitlebar setRightIcon(@DrawableRes int res) {
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightText.setCompoundDrawables(drawable, null, null, null);
        return this;
    }

    public CustomTitlebar setRightText(String text) {
        if (isEmpty(text)) {
            text = " ";
        }
        rightText.setText(text);
        return this;
    }

    public CustomTitlebar setRightTextSize(int size) {
        rightText.setTextSize(size);
        return this;
    }

    public CustomTitlebar setLeftClickListener(@NonNull OnClickListener clickListener) {
        leftText.setOnClickListener(clickListener);
        return this;
    }

    public CustomTitlebar setRightClickListener(@NonNull OnClickListener clickListener) {
        rightText.setOnClickListener(clickListener);
        return this;
    }

    public CustomTitlebar setTitleClickListener(@NonNull OnClickListener clickListener) {
        titleText.setOnClickListener(clickListener);
        return this;
    }

    public CustomTitlebar setLeftTextColor(@ColorInt int color) {
        leftText.setTextColor(color);
        return this;
    }

    public CustomTitlebar setRightTextColor(@ColorInt int color) {
        rightText.setTextColor(color);
        return this;
    }

    public CustomTitlebar setTitleTextColor(@ColorInt int color) {
        titleText.setTextColor(color);
        return this;
    }

    private boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }


    /**
     * The result is cast to int, so fractions are dropped: 10.5px becomes 10.
     */
    public int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
