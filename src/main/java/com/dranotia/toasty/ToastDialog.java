/*
 * A dialog used as a toast window: it holds one ToastContent, whose real view becomes the dialog's
 * content. Instances are made only through create, which takes its Context from that view and
 * keeps the content so ToastHandler can later change the message.
 */
package com.dranotia.toasty;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dranotia.toasty.view.ToastContent;

public class ToastDialog extends Dialog {

    ToastContent content;

    private ToastDialog(@NonNull Context context) {
        super(context);
        // Touches outside the dialog pass through to the activity, the window never takes input
        // focus, and nothing behind it is dimmed, so it behaves like a toast rather than a modal
        // dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Custom window animations are applied only for a positive resource id, so the default of
        // -1 leaves the platform animation unchanged.
        if (Toasty.animations > 0) {
            getWindow().setWindowAnimations(Toasty.animations);
        }
        // This must run before any content is added, which is why it is in the constructor: create
        // calls setContentView only afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ToastContent getContent() {
        return content;
    }

    private void setContent(ToastContent content) {
        this.content = content;
    }


    public static ToastDialog create(ToastContent content) {
        ToastDialog toastDialog = new ToastDialog(content.getRealView().getContext());
        toastDialog.setContentView(content.getRealView());
        toastDialog.setContent(content);
        return toastDialog;
    }
}
