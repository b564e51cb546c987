/*
 * An ImageView with a checked state that, while checked, draws the car_img_select_bg drawable
 * stretched over its whole bounds on top of the image. setChecked stores the state and
 * invalidates, so onDraw repaints with or without the overlay, and toggle flips the state through
 * setChecked.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.privetor.activity.R;

public class CarThumbView extends ImageView implements Checkable {
    private boolean checked;

    public CarThumbView(Context context) {
        this(context,null);
    }

    public CarThumbView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CarThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        return super.onCreateDrawableState(extraSpace);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if(isChecked()){
            // The overlay is fetched on every draw while the view is checked, and it is sized to
            // the view's current width and height.
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.car_img_select_bg);
            drawable.setBounds(0,0,getWidth(),getHeight());
            drawable.draw(canvas);
        }
    }
}
