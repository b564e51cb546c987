/*
 * Default empty-state view: a 125 dp image above a centred grey caption, with the whole column
 * centred in its parent. It starts with a default message and image, which the setters replace.
 * Because it has no action element, the action text is accepted and ignored.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.refresh.interfaces.NoDataLayout;
import com.privetor.util.UiHelper;

public class SimpleNoDataLayout extends NoDataLayout {
    public SimpleNoDataLayout(Context context) {
        this(context, null);
    }

    public SimpleNoDataLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleNoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    ImageView imageView;
    TextView textView;

    /**
     * Builds a vertical column of the image, then the 16 sp text placed 20 dp below it. The column
     * is centred within this RelativeLayout.
     */
    public void initViews(Context context) {
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(0xff999999);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(UiHelper.dpToPx(context, 125.0F), UiHelper.dpToPx(context, 125.0F)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, UiHelper.dpToPx(context, 20.0F), 0, 0);
        linearLayout.addView(textView, lp);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, layoutParams);
        textView.setText("暂无数据");
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.message_default));
    }

    @Override
    public NoDataLayout setEmptyText(String text) {
        textView.setText(text);
        return this;
    }

    @Override
    public NoDataLayout setEmptyImage(int resId) {
        imageView.setImageDrawable(getResources().getDrawable(resId));
        return this;
    }

    /**
     * Keeps the chaining contract without storing or showing the text.
     */
    @Override
    public NoDataLayout setEmptyActionText(String text) {
        return this;
    }
}
