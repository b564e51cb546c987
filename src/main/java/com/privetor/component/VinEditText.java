/*
 * An input field for a VIN code. Once a FormatTextWatcher is added, each edit is rewritten in
 * upper case with a space after every fourth character, up to three spaces. The watcher passes the
 * before and during callbacks to its delegate unchanged. After reformatting, it hands the delegate
 * a fresh Editable holding the spaceless text, the same value getVin returns.
 */
package com.privetor.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class VinEditText extends AppCompatEditText {
    public static final String TAG = "VinEditText";

    public VinEditText(Context context) {
        super(context);
        init();
    }

    public VinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMaxLength(20);//vin码最大长度17，中间有3个空格
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * 设置最大输入长度
     */
    public void setMaxLength(int maxLength) {
        if (maxLength < 0) {
            return;
        }
        // Replaces every filter already set on the field, not just an earlier length limit.
        InputFilter[] inputFilter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        setFilters(inputFilter);
    }

    public String getVin() {
        return getText().toString().replace(" ", "");
    }

    /**
     * 这个函数必须调用才能显示正确的格式化文本
     */
    public void addFormatWatcher(FormatTextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    /**
     * 格式化vin码输入框用的TextWatcher
     */
    public static class FormatTextWatcher implements TextWatcher {
        private TextWatcher delegate;
        private boolean isDeleting;
        private boolean enabled = true;
        private VinEditText editText;

        /**
         * @param delegate 实际使用的TextWatcher
         */
        public FormatTextWatcher(VinEditText vinEditText, TextWatcher delegate) {
            this.delegate = delegate;
            this.editText = vinEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An edit that inserts nothing counts as deletion. The reformatting setText below
            // overwrites this flag, but only after it has been read.
            isDeleting = after == 0;//判断是否是删除字符
            if (delegate != null)
                delegate.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (delegate != null)
                delegate.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (enabled) {
                boolean isLastWord;
                int location = editText.getSelectionStart();
                //在特殊操作如选中第二次输入字符时，不能用location == length判断是不是最后一个字符
                isLastWord = location == 17 && !s.toString().contains(" ");//当输入最后一个字符时，及时更新vin码
                String source = s.toString().replace(" ", "");
                char[] chars = source.toUpperCase().toCharArray();
                String str = "";
                for (int i = 0; i < chars.length; i++) {
                    // Spaces go before indexes 4, 8 and 12 only, so 17 characters form groups of
                    // 4, 4, 4 and 5. For example, "ABCDEFGHJKLMNPRST" becomes "ABCD EFGH JKLM
                    // NPRST", which is 20 characters.
                    if (i > 0 && i < 16 && i % 4 == 0) str += " ";
                    str += chars[i];
                }
                if (isDeleting) {
                    // When typing, a cursor at 5, 10 or 15 moves past the space the regrouping
                    // inserts. Typing the fifth character after "ABCD" leaves the cursor at 5, and
                    // it becomes 6 in "ABCD E". When deleting, a cursor at a multiple of 5 moves
                    // back one.
                    location -= location % 5 == 0 && location > 0 ? 1 : 0;
                } else {
                    location += location % 5 == 0 && location > 0 && location < 16 ? 1 : 0;
                }
                // setText calls this watcher again, so clearing enabled stops the reformat from
                // recursing.
                enabled = false;
                editText.setText(str);
                try {
                    editText.setSelection(isLastWord ? str.length() : location);
                } catch (IndexOutOfBoundsException e) {
                    // 光标位置越界时忽略
                }
                enabled = true;
                // The delegate receives a copy, so its changes do not reach the field. Its before
                // and during callbacks also fire for the reformatting setText.
                if (delegate != null && editText != null)
                    delegate.afterTextChanged(Editable.Factory.getInstance().newEditable(editText.getVin()));
            }
        }
    }
}
