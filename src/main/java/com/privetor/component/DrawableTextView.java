/*
 * A TextView that sizes its compound drawables to one width and height and tints them with one
 * color, both read from XML attributes or sized in dp at runtime. The constructor reads the
 * attributes, sets tintReady, then passes the drawables the superclass already holds back through
 * the overridden setCompoundDrawables, so they get tinted and bounded. The side setters and
 * setDrawableSize go through applyCompoundDrawables, which sizes but does not tint.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privetor.activity.R;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Sizes are in pixels; -1 in either field makes setBounds use the drawable's intrinsic
     * dimension instead.
     */
    private int drawableWidth = -1;
    private int drawableHeight = -1;
    private int tintColor = -1;
    /**
     * Calls made from the superclass constructor run before field initializers, so this is false
     * there and tintDrawable skips tinting.
     */
    private boolean tintReady;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        //默认不设置单位为px
        float height = a.getDimension(0, drawableHeight);
        float width = a.getDimension(2, drawableWidth);
        tintColor = a.getColor(1, tintColor);
        // Absent attributes keep the -1 default, which rounds back to -1; a 24.6px dimension
        // becomes 25.
        drawableWidth = Math.round(width);
        drawableHeight = Math.round(height);
        a.recycle();
        tintReady = true;

        // Re-setting the four drawables now, with tintReady true, tints and sizes those the
        // superclass loaded from XML.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 设置包含在TextView周围的drawable的尺寸，注意单位为dp
     * @param width  Drawable的宽度
     * @param height Drawable的高度
     */
    public void setDrawableSize(float width, float height) {
        // Both values are converted to pixels before they are stored, then reapplied to all
        // current drawables.
        drawableWidth = dpToPx(width);
        drawableHeight = dpToPx(height);
        Drawable[] drawables = getCompoundDrawables();
        applyCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 设置右边Drawable
     */
    public void setRightDrawable(@Nullable Drawable right) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three drawables are kept as currently set; the new one is sized but not
        // tinted.
        applyCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    /**
     * 设置左边Drawable
     */
    public void setLeftDrawable(@Nullable Drawable left) {
        Drawable[] drawables = getCompoundDrawables();
        applyCompoundDrawables(left, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 设置顶部Drawable
     */
    public void setTopDrawable(@Nullable Drawable top) {
        Drawable[] drawables = getCompoundDrawables();
        applyCompoundDrawables(drawables[0], top, drawables[2], drawables[3]);
    }

    /**
     * 设置底部Drawable
     */
    public void setBottomDrawable(@Nullable Drawable bottom) {
        Drawable[] drawables = getCompoundDrawables();
        applyCompoundDrawables(drawables[0], drawables[1], drawables[2], bottom);
    }

    /**
     * 将dp值转换为像素值
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 15dp at density 2.625
        // gives 39.375 + 0.5, truncated to 39.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Goes straight to the superclass method, so drawables are bounded but never tinted here.
     */
    private void applyCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                        @Nullable Drawable right, @Nullable Drawable bottom) {
        setBounds(left);
        setBounds(top);
        setBounds(right);
        setBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top,
                                     @Nullable Drawable right, @Nullable Drawable bottom) {
        // Tinting comes before bounds because wrap may return a different object, and bounds must
        // be on the one handed to the superclass.
        left = tintDrawable(left);
        setBounds(left);
        top = tintDrawable(top);
        setBounds(top);
        right = tintDrawable(right);
        setBounds(right);
        bottom = tintDrawable(bottom);
        setBounds(bottom);
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * 设置 Drawable 颜色
     */
    @Nullable
    private Drawable tintDrawable(@Nullable Drawable drawable) {
        if (drawable != null) {
            // -1 表示未设置着色颜色；不透明颜色为负数，不能用 > 0 判断
            if (tintReady && tintColor != -1) {
                Drawable compatDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(compatDrawable, tintColor);
                return compatDrawable;
            }
        }
        return drawable;
    }

    private void setBounds(@Nullable Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // With drawableWidth -1 and a 48px intrinsic width, the bounds are 48 wide.
        int width = drawableWidth == -1 ? drawable.getIntrinsicWidth() : drawableWidth;
        int height = drawableHeight == -1 ? drawable.getIntrinsicHeight() : drawableHeight;
        drawable.setBounds(0, 0, width, height);
    }
}
