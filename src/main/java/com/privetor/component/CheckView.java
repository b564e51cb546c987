/*
 * A text view that flips a checked flag on each tap, mirrors it into the view's selected state so
 * selector drawables and colors follow it, and tells one listener the new state.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 筛选栏的一项：点击在选中/未选中之间切换（选中时展开对应的筛选弹窗），状态变化通知监听者
 */
public class CheckView extends AppCompatTextView implements View.OnClickListener {

    private boolean checked;
    private OnCheckChangedListener onCheckChangedListener;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag flips first and the listener is told afterwards, so it receives the state just
        // set.
        setChecked(!checked);
        if (onCheckChangedListener != null) {
            onCheckChangedListener.onCheckChanged(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * 只改变显示状态，不通知监听者
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Selected-state styling reads this, so the look follows checked even when the state is
        // set in code.
        setSelected(checked);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.onCheckChangedListener = listener;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(boolean isChecked);
    }
}
