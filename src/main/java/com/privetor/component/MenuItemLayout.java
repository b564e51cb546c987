/*
 * Builds a clickable settings row from three XML attributes, with a title on the left and a
 * single-line, right-aligned value ending in an arrow on the right. The value shows the hint text
 * when the content attribute is empty. The setters store new strings, and for title and content
 * they also update the matching TextView.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.branerio.library.util.DensityUtil;

public class MenuItemLayout extends RelativeLayout {

    String title;
    String content;
    String hint;
    private TextView titleView;
    private TextView contentView;


    public MenuItemLayout(Context context) {
        this(context, null);
    }

    public MenuItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Raw indices 2, 0 and 1 must match the attribute order in R.styleable.MenuItemLayout for
        // title, content and hint.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MenuItemLayout);
        title = array.getString(2);
        content = array.getString(0);
        hint = array.getString(1);

        array.recycle();

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource and reads the drawable from
        // it, so the row shows the platform touch feedback. setBackground exists only from API 16,
        // so older devices get no background here.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        int[] attribute = new int[]{android.R.attr.selectableItemBackground};
        TypedArray a = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(a.getDrawable(0));
        }
        a.recycle();

        titleView = new TextView(getContext());
        // The id lets the value view be placed RIGHT_OF the title.
        titleView.setId(R.id.mMenuLayoutId);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 0), 0, DensityUtil.dp2px(getContext(), 0));
        addView(titleView, layoutParams);

        contentView = new TextView(getContext());
        contentView.setText(TextUtils.isEmpty(content) ? hint : content);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#333333"));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16));
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        // RIGHT_OF together with ALIGN_PARENT_RIGHT stretches the value between the title and the
        // right edge, so long text is ellipsized instead of overlapping the title.
        layoutParams.addRule(RIGHT_OF, R.id.mMenuLayoutId);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setSingleLine();
        contentView.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 10));
        contentView.setGravity(Gravity.END);

        Drawable rightArrow = getContext().getResources().getDrawable(R.drawable.right_arrow);
        // setCompoundDrawables draws each drawable at its own bounds, so the bounds are set to the
        // intrinsic size first.
        rightArrow.setBounds(0, 0, rightArrow.getIntrinsicWidth(), rightArrow.getIntrinsicHeight());
        contentView.setCompoundDrawables(null, null, rightArrow, null);
        addView(contentView, layoutParams);
    }

    /**
     * Only stores the hint; the value view's text is left as it is.
     */
    public void setTextMenuHint(String hint) {
        this.hint = hint;
    }

    public void setTextMenuTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Sets the text directly, so empty content clears the view rather than falling back to the
     * hint.
     */
    public void setTextMenuContent(String content) {
        this.content = content;
        contentView.setText(content);
    }
}
