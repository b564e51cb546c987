package com.privetor.activity.webview;

import android.text.Editable;
import android.widget.TextView;

import com.ralrevel.toc.helper2.SimpleTextWatcher;
import com.ralrevel.toc.helper2.UserInfoHelper;

/**
 * The code field of the verification code dialog: shows the user's phone the code is checked
 * against, and lets confirm be pressed only while a whole code (CODE_LENGTH digits) is typed.
 */
class InputWatcher extends SimpleTextWatcher {
    static final int CODE_LENGTH = 6;
    private final CarBasicInfoActivity activity;
    private final TextView phoneNumText;
    private final TextView confirmText;

    InputWatcher(CarBasicInfoActivity activity, TextView phoneNumText, TextView confirmText) {
        this.activity = activity;
        this.phoneNumText = phoneNumText;
        this.confirmText = confirmText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (phoneNumText.length() == 0) {
            phoneNumText.setText(UserInfoHelper.getUsername());
        }
        boolean complete = s != null && s.length() == CODE_LENGTH;
        confirmText.setClickable(complete);
        confirmText.setTextColor(complete ? activity.getResources().getColor(com.privetor.activity.R.color.orange)
                : android.graphics.Color.GRAY);
    }
}
