/*
 * Builds the bar in code: an image button pinned left, a single-line title centred on the whole
 * bar and a text button pinned right, both buttons hidden until showBackButton or initButtons
 * reveals them. Getters expose the three views so their text, images and clicks can be set
 * elsewhere.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.UiHelper;

/**
 * A page title bar: a back button on the left, the title in the middle and a text button on the
 * right.
 */
public class TabTitleBar extends RelativeLayout {

    private final ImageView leftButton;
    private final TextView midView;
    private final TextView rightButton;

    /**
     * Only a Context constructor exists, so the bar can be created in code but not inflated from
     * layout XML.
     */
    public TabTitleBar(Context context) {
        super(context);
        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER);
        leftButton.setVisibility(View.GONE);
        int size = UiHelper.dpToPx(context, 48f);
        // The left button is 48dp wide and as tall as the bar.
        LayoutParams left = new LayoutParams(size, LayoutParams.MATCH_PARENT);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(leftButton, left);
        midView = new TextView(context);
        midView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        midView.setTextColor(Color.WHITE);
        midView.setGravity(Gravity.CENTER);
        midView.setSingleLine(true);
        LayoutParams mid = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centred on the whole bar rather than between the buttons, so a long title can run under
        // them.
        mid.addRule(CENTER_IN_PARENT);
        addView(midView, mid);
        rightButton = new TextView(context);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightButton.setTextColor(Color.WHITE);
        rightButton.setGravity(Gravity.CENTER);
        int padding = UiHelper.dpToPx(context, 12f);
        // Widens the button by 12dp on each side of its text.
        rightButton.setPadding(padding, 0, padding, 0);
        rightButton.setVisibility(View.GONE);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(rightButton, right);
    }

    public void setTitle(String title) {
        midView.setText(title);
    }

    public TextView getRightButton() {
        return rightButton;
    }

    /**
     * Shows the back arrow on the left and the text button on the right.
     */
    public void initButtons() {
        showBackButton();
        rightButton.setVisibility(View.VISIBLE);
    }

    public TextView getMidView() {
        return midView;
    }

    /**
     * No click listener is attached to it here.
     */
    public View getLeftButton() {
        return leftButton;
    }

    /**
     * Shows the back arrow on the left.
     */
    public void showBackButton() {
        leftButton.setImageResource(R.drawable.left_arrow);
        leftButton.setVisibility(View.VISIBLE);
    }
}
