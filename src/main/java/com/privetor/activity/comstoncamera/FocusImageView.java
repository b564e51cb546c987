/*
 * showAt recolours the ring white, centres it on the point and cancels any pending hide.
 * showSuccess or showFailure recolours it and schedules the hide, so a new tap within the delay
 * keeps the ring on screen.
 */
package com.privetor.activity.comstoncamera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Focus ring over the camera preview: shown white at the focus point, turns green or red with the
 * result and hides a second later.
 */
public class FocusImageView extends ImageView {

    private static final long HIDE_DELAY_MS = 1000;
    /**
     * The ring's side length in pixels, converted once from 60 dp; it is used both as the drawable
     * size and as the centring offset.
     */
    private final int size;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = CameraLayout.dp2px(context, 60);
        setVisibility(GONE);
    }

    public void showAt(Point point) {
        // Without this, the delayed hide from an earlier focus could hide the new ring early.
        removeCallbacks(hideRunnable);
        setRing(Color.WHITE);
        // For example, with a 120 px size, a point at (300, 400) puts the top-left corner at (240,
        // 340).
        setX(point.x - size / 2f);
        setY(point.y - size / 2f);
        setVisibility(VISIBLE);
    }

    public void showSuccess() {
        setRing(Color.GREEN);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    public void showFailure() {
        setRing(Color.RED);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private void setRing(int color) {
        // A new oval drawable is built for each colour, with a 2 dp stroke.
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setSize(size, size);
        ring.setStroke(CameraLayout.dp2px(getContext(), 2), color);
        setImageDrawable(ring);
    }
}
