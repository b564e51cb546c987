/*
 * Trims an EditText's text as the user types so it stays a short decimal number. Each change is
 * tested against one of two whole-string regexes, chosen by whether the text holds a point.
 * Failing text loses its last character through setText, which fires onTextChanged again; passing
 * text gets the cursor moved to the end. The text is read from the callback but written to the
 * EditText given to the constructor, so the two should be the same field.
 */
package com.privetor.component;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 限制EditText输入的数字格式。如果输入不符合正则，截取输入框内字符删除最后一位，如果符合正则，设置输入框输入光标位于最后一位
 */
public class DecimalInputWatcher implements TextWatcher {
    public EditText editText;

    public DecimalInputWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before,
                              int count) {
        String content = text.toString();
        // 开头已经是0了就不再删字符
        if (TextUtils.isEmpty(content) || content.equals("0"))
            return;
        // 当输入是点的时候，先删点
        if (content.equals(".")) {
            // A lone point becomes "0.", which is "0.." minus its last character.
            removeLastChar("0..");
        }
        // 不是点再正则校验
        else {
            if (!content.contains(".")) {
                // Without a point, "105" fails and is cut to "10", and "05" is cut to "0".
                if (!Pattern.compile("^([1][0]{0,2}?)|^([1-9][0]{0,1}?)|^([1-9]{1,2}?)")
                        .matcher(content).matches()) {
                    removeLastChar(content);
                    return;
                }
            }
            if (content.contains(".")) {
                // Example: "100.5" fails and becomes "100.", which fails again and becomes "100",
                // which the first regex accepts.
                if (!Pattern.compile("^([0][.][0-9]{0,2}?)|^([1-9][0-9]{0,1}?)([.][0-9]{0,2}?)")
                        .matcher(content).matches()) {
                    removeLastChar(content);
                    return;
                }
            }
            editText.setSelection(content.length());
        }
    }

    private void removeLastChar(String content) {
        editText.setText(content.substring(0, content.length() - 1));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
