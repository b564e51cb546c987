/*
 * Collects feedback text. A TextWatcher keeps a 200-character counter and sets the state of the
 * submit button. submitAdvice trims the text and rejects empty input with a toast and a shake;
 * otherwise it shows the loading dialog and calls dataLoader.sendFeedBack on a new thread. The
 * worker stores the reply message in errorMessage and sends handler3 message 0 on success or 1 on
 * failure. The handler then either thanks the user and finishes, or shows errorMessage.
 * loadingDialog, dataLoader and showToast are inherited from NoFragmentActivity.
 */
package com.privetor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.data.RestResult;
import com.privetor.util.UiHelper;

@SuppressWarnings("ALL")
public class AdviseActivity extends NoFragmentActivity {

    private EditText adviceEditText;
    private Button submitButton;
    private TextView wordCountView;
    private TextView leftLabel;
    private TextView rightLabel;
    private RelativeLayout counterLayout;
    /**
     * Written by the worker thread before it sends its message, and read by handler3 when it shows
     * the failure toast.
     */
    private String errorMessage;
    /**
     * Set in onTextChanged, which runs before afterTextChanged for the same edit, so
     * afterTextChanged sees the new text through this field.
     */
    private CharSequence currentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advice);
        setupTitleBar("意见反馈", R.drawable.left_arrow, 0);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        counterLayout = (RelativeLayout) findViewById(R.id.rl_number);
        // 输入字符计数
        wordCountView = (TextView) findViewById(R.id.numbers);
        leftLabel = (TextView) findViewById(R.id.left);
        rightLabel = (TextView) findViewById(R.id.right);
        // "提交"按钮
        submitButton = (Button) findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
        // 反馈意见输入
        adviceEditText = (EditText) findViewById(R.id.advice);
        adviceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框无内容
                if (currentText.length() == 0) {
                    // The button stays clickable but UiHelper.disableButton styles it as off; a
                    // tap still reaches submitAdvice, which rejects empty input with a toast.
                    submitButton.setClickable(true);
                    UiHelper.disableButton(submitButton);
                    counterLayout.setVisibility(View.INVISIBLE);
                    // 输入框有内容，保证在200以内
                } else if (currentText.length() > 0 && currentText.length() <= 200) {
                    submitButton.setClickable(true);
                    UiHelper.enableButton(submitButton);
                    counterLayout.setVisibility(View.VISIBLE);
                    leftLabel.setText("最多还可输入");
                    leftLabel.setTextColor(Color.parseColor("#000000"));
                    rightLabel.setTextColor(Color.parseColor("#000000"));
                    wordCountView.setText("" + (200 - s.length()));
                    // 超过200
                } else if (currentText.length() > 200) {
                    submitButton.setClickable(false);
                    UiHelper.disableButton(submitButton);
                    counterLayout.setVisibility(View.VISIBLE);
                    // 如果长度超过200，则换色
                    leftLabel.setText("已超出");
                    leftLabel.setTextColor(Color.parseColor("#ff6600"));
                    rightLabel.setTextColor(Color.parseColor("#ff6600"));
                    wordCountView.setText("" + (s.length() - 200));
                }
            }
        });
        adviceEditText.setOnFocusChangeListener(new HintFocusListener());

        loadingDialog = new LoadingDialog(this);
    }

    private void submitAdvice() {
        // The trimmed text is what gets sent, while the 200 limit is checked on the untrimmed
        // length, so surrounding spaces count toward the limit but are not sent.
        final String advice = adviceEditText.getText().toString().trim();
        if (advice.length() == 0) {
            showToast("请至少输入一个字符的意见反馈");
            UiHelper.shakeView(adviceEditText);
        } else {
            loadingDialog.show();
            Thread goThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    RestResult restResult = dataLoader.sendFeedBack(advice);
                    // The message is read before the success check, so errorMessage holds the
                    // server's text even when the call succeeds.
                    errorMessage = restResult.getMessage();
                    if (restResult.isSuccess()) {
                        handler3.obtainMessage(0).sendToTarget();
                    } else {
                        handler3.obtainMessage(1, restResult.getMessage()).sendToTarget();
                    }
                }
            });
            goThread.start();
        }
    }


    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores replies that arrive once the activity is finishing, so no toast or finish
            // call runs after the user has left.
            if (isFinishing()) {
                return;
            }
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    showToast("感谢您的反馈，我们将会做得更好。");
                    finish();
                    break;
                case 1:
                    // Shows the text the worker stored in errorMessage; msg.obj carries the same
                    // text but is not read here.
                    showToast(errorMessage);
                    break;
                case 41:
                    submitAdvice();
                    break;
            }
        }
    };

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.bt_submit) {
            submitAdvice();
        }
    }
}
