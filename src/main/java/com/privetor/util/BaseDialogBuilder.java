/*
 * Builds a styled Dialog around one layout inflated in the constructor. Text and content setters
 * write straight into that view, while cancelability, listeners and button hiding are stored and
 * applied in create. create wraps the view in a Dialog and wires both buttons to run their
 * listener and then dismiss. It also forwards dismissal, restyles the message depending on whether
 * setTitle made the title bar visible, and sizes the window to 66% of the display width. The view
 * is never re-inflated, so each builder backs one dialog.
 */
package com.privetor.util;

import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class BaseDialogBuilder {
    private Activity activity;
    private View dialogView;
    private boolean cancelable = true;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnDismissListener dismissListener;
    private boolean hideButtons = false;

    public BaseDialogBuilder(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's own root layout params are dropped; create
        // supplies match-parent width and wrap-content height instead.
        dialogView = inflater.inflate(R.layout.base_dialog_layout, null);
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public BaseDialogBuilder setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Back and a tap outside close the dialog.
     */
    public BaseDialogBuilder setCancelable() {
        return setCancelable(true);
    }

    public BaseDialogBuilder setTitle(CharSequence title) {
        TextView titleview = dialogView.findViewById(R.id.title);
        // Making the title bar visible here is what create later checks to pick the titled message
        // style.
        dialogView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        titleview.setText(title);
        return this;
    }

    public BaseDialogBuilder setPositiveListener(OnClickListener onClick) {
        this.positiveListener = onClick;
        return this;
    }

    public BaseDialogBuilder setNegativeListener(OnClickListener onClick) {
        this.negativeListener = onClick;
        return this;
    }

    public BaseDialogBuilder setDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        return this;
    }

    public BaseDialogBuilder setMessage(CharSequence message) {
        ((TextView) dialogView.findViewById(R.id.message)).setText(message);
        return this;
    }

    public BaseDialogBuilder setNegativeText(CharSequence text) {
        ((TextView) dialogView.findViewById(R.id.no)).setText(text);
        return this;
    }

    /**
     * Removes whatever the content container held before, so only the last view passed stays.
     */
    public BaseDialogBuilder setContentView(View view) {
        ((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
        ((LinearLayout) dialogView.findViewById(R.id.content)).addView(view);
        return this;
    }

    public BaseDialogBuilder setMessageGravity(int gravity) {
        TextView tv = (TextView) dialogView.findViewById(R.id.message);
        tv.setGravity(gravity);
        return this;
    }

    public BaseDialogBuilder setPositiveText(CharSequence text) {
        ((TextView) dialogView.findViewById(R.id.yes)).setText(text);
        return this;
    }

    /**
     * Hides only the negative button and its divider; the positive button always remains.
     */
    public BaseDialogBuilder hideButtons() {
        hideButtons = true;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(activity, R.style.base_dialog);
        dialog.setCancelable(cancelable);
        dialog.addContentView(dialogView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        dialogView.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are read from the fields at click time, so setting them after create
                // still takes effect; the dialog closes even when no listener is set.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        // Wrapped rather than passed directly so that a null dismissListener is tolerated and a
        // later setDismissListener call still applies.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        if (hideButtons) {
            dialogView.findViewById(R.id.no).setVisibility(View.GONE);
            dialogView.findViewById(R.id.line).setVisibility(View.GONE);
        }

//设置边距
        LinearLayout.LayoutParams paramswow = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both use 20dp left, right and bottom margins; the second uses 16dp on top, for a message
        // placed under a title.
        paramswow.setMargins(UiHelper.dpToPx(activity, 20f), UiHelper.dpToPx(activity, 20f), UiHelper.dpToPx(activity, 20f), UiHelper.dpToPx(activity, 20f));
        LinearLayout.LayoutParams paramswwoc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramswwoc.setMargins(UiHelper.dpToPx(activity, 20f), UiHelper.dpToPx(activity, 16f), UiHelper.dpToPx(activity, 20f), UiHelper.dpToPx(activity, 20f));
        // Without a title the message gets darker, larger text and even 20dp margins; if the title
        // bar is INVISIBLE, neither branch runs and the layout's own style stays.
        if (dialogView.findViewById(R.id.title_back).getVisibility() == View.GONE && dialogView.findViewById(R.id.message) != null) {
            ((TextView) dialogView.findViewById(R.id.message)).setTextColor(Color.parseColor("#333333"));//修改message字体颜色为#333333
            ((TextView) dialogView.findViewById(R.id.message)).setLayoutParams(paramswow);
            ((TextView) dialogView.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        // With a title the message gets lighter, smaller text and a 16dp top margin; both sizes
        // are in dip, so they ignore the system font scale, unlike sp.
        if (dialogView.findViewById(R.id.title_back).getVisibility() == View.VISIBLE && dialogView.findViewById(R.id.message) != null) {
            ((TextView) dialogView.findViewById(R.id.message)).setTextColor(Color.parseColor("#666666"));//修改message字体颜色为#666666
            ((TextView) dialogView.findViewById(R.id.message)).setLayoutParams(paramswwoc);
            ((TextView) dialogView.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参值

        // The cast truncates: on a display 1080 pixels wide, 1080 × 0.66 = 712.8, so the dialog
        // gets 712 pixels.
        p.width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.66); //宽度设置为屏幕的0.66
        dialog.getWindow().setAttributes(p);

        return dialog;
    }

}
