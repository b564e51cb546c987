/*
 * Shows a styled ProgressDialog whose content is replaced by an inflated view holding an animated
 * image and a text label. The view is inflated once in the constructor, so setMessage can change
 * its text before or while the dialog is showing. show attaches the view and restarts the
 * animation only when the dialog actually appears.
 */
package com.privetor.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * 加载对话框
 */
public class LoadingDialog {
    View dialogView;
    Context context;
    boolean cancelable;

    public ProgressDialog progressDialog;

    public LoadingDialog(Context context) {
        progressDialog = new ProgressDialog(context,R.style.DialogStyle);
        // Cancelable by default; setCancelable changes it later.
        progressDialog.setCancelable(true);
        this.context = context;
        createContentView();
    }

    /**
     * 创建内容视图
     */
    private void createContentView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.load_dialog_content, null);
    }


    public void show() {
        // A dialog shown on a finishing Activity can throw, so show returns early then;
        // dismiss still runs while the dialog is showing.
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
        }
        // Returning here keeps a dialog already on screen from having its animation restarted and
        // its content set again.
        if (progressDialog.isShowing()) return;
        progressDialog.show();
        ImageView spaceshipImage = (ImageView) dialogView.findViewById(R.id.load_dialog_content_img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this.context,
            R.anim.assess_loading);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        // Runs after progressDialog.show(), replacing the dialog's content with the inflated view.
        progressDialog.setContentView(dialogView);

    }

    /**
     * Shows the dialog with message as its text.
     */
    public void show(String message) {
        setMessage(message);
        show();
    }

    public void setCancelable(boolean yes) {
        progressDialog.setCancelable(yes);
    }

    public void dismiss() {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing() && !progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.dismiss();
    }

    public void setMessage(String message) {
        // The label lives in dialogView, so its text can be set before show attaches the view.
        TextView loadingTxt = (TextView) dialogView.findViewById(R.id.textView1);
        loadingTxt.setText(message);
    }

    public boolean isShowing() {
        return progressDialog.isShowing();
    }
}
