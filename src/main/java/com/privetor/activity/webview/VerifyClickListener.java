/*
 * Handles the confirm button of the verification dialog. A trimmed code of the wrong length is
 * refused with a toast. Otherwise the dialog closes and a new thread checks the code for the
 * logged-in username. The result goes through the screen's handler: MSG_VERIFIED leads to
 * submitOrder, and a failure shows the server's text.
 */
package com.privetor.activity.webview;

import android.view.View;
import android.widget.EditText;

import com.privetor.data.DataLoader;
import com.ralrevel.toc.helper2.UserInfoHelper;

/**
 * The confirm button of the verification code dialog: checks the typed code against the user's
 * phone (util/user/login_by_code) and, when it holds, submits the booking.
 */
class VerifyClickListener implements View.OnClickListener {
    private final CarBasicInfoActivity activity;
    private final EditText codeEdit;

    VerifyClickListener(CarBasicInfoActivity activity, EditText codeEdit) {
        this.activity = activity;
        this.codeEdit = codeEdit;
    }

    @Override
    public void onClick(View v) {
        final String code = codeEdit.getText().toString().trim();
        // Trimming can shorten a code the watcher accepted: "12345 " is six characters there but
        // five here, so it is refused.
        if (code.length() != InputWatcher.CODE_LENGTH) {
            activity.showToast("请输入验证码");
            return;
        }
        // The dialog is dismissed before the request starts, so it is gone whether verification
        // passes or fails.
        activity.dialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on its own thread, and results return through the handler
                // so UI work stays on the main thread.
                DataLoader.Result result = DataLoader.getInstance(activity).loginByCode(UserInfoHelper.getUsername(), code);
                if (result.success) {
                    activity.handler.sendEmptyMessage(CarDetailHandler.MSG_VERIFIED);
                } else {
                    activity.handler.obtainMessage(CarDetailHandler.MSG_ERROR, result.msg).sendToTarget();
                }
            }
        }).start();
    }
}
