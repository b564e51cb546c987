/*
 * Runs the phone-number login screen, which also serves as the change-phone-number screen when the
 * app already has a device id; each path sends an SMS or voice verification code and then submits
 * phone plus code. Clicks validate the inputs, then network calls run off the main thread (thread
 * pool or a new Thread) and report back by posting message codes to the shared handler, which
 * updates the UI on the main thread. Before any code request, the device must be registered,
 * tracked by the stored "isRegisterDeviceId" flag; if it is not, registration runs first and then
 * chains into the code request. A 120-second countdown timer locks the get-code button, and the
 * countdownMillis field it updates decides whether typing may re-enable that button. Most close
 * paths go through the overridden finish so the login manager sees the result; the one-key-login
 * path calls super.finish and skips it.
 */
package com.privetor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetor.component.DebounceTextWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper.WebLinkSpan;
import com.ralrevel.toc.helper2.AppInitializer;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.PushHelper;
import com.ralrevel.toc.helper2.SpanTextBuilder;

import java.lang.ref.WeakReference;

public class LoginActivity extends NoFragmentActivity {
    /**
     * Message codes for handler. Code-request failures use MSG_MODIFY_FAILED, which also ends the
     * countdown; submit failures from the two tasks use MSG_REQUEST_FAILED, which only shows a
     * toast.
     */
    private static final int MSG_LOGIN_OK = 1;
    private static final int MSG_REQUEST_FAILED = 2;
    private static final int MSG_MODIFY_FAILED = 3;
    private static final int MSG_MODIFY_OK = 4;
    private static final int MSG_VOICE_SENT = 5;
    private static final int MSG_CODE_SENT = 6;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Set once in initViews from whether the app has a device id, and passed as the second
     * argument to both the voice and the SMS code requests.
     */
    private boolean changingPhone;
    private TextView codeButton;
    private View voiceLayout;
    /**
     * 120 s total with 1 s ticks; built in the field initializer before any view exists, so it
     * only touches the UI after bindActivity in initViews.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(120 * 1000, 1 * 1000);
    /**
     * Remaining milliseconds from the last onTick; 0 means no countdown is running, and
     * clearCountdown resets it to 0 when the timer finishes.
     */
    private long countdownMillis = 0;
    private static final int MSG_FILL_PHONE = 7;
    private Button loginButton;
    private TextView protocolView;
    private TextView oneKeyLoginView;

    @Override
    public void finish() {
        // Reports the outcome to the login manager before closing, for every close that goes
        // through this override (back button, delayed finish after success).
        LoginManager.INSTANCE.handleLoginResult(this);
        super.finish();
    }

    private CheckBox agreeCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_content);
        initViews();
    }
    public void initViews(){
        // The checkbox id comes from a different library's R class; it starts unchecked, so
        // submitLogin refuses to proceed until the user ticks it.
        agreeCheck = findViewById(com.dranotia.toasty.R.id.checkbox);
        agreeCheck.setChecked(false);
        // The surrounding container toggles the checkbox in onClick, so taps near the box also
        // count.
        findViewById(R.id.fl_check).setOnClickListener(this);
        loginButton = (Button) this.findViewById(R.id.login_button);
        protocolView = (TextView) findViewById(R.id.service_protocal);
        // Agreement text with two clickable spans whose URLs are built from the server URL at the
        // moment the screen is created.
        new SpanTextBuilder().appendText("已阅读并同意以下协议")
                .appendSpan("《隐私政策》", new WebLinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy", null))
                .appendSpan("《用户协议》", new WebLinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement", null))
                .applyToWithLinks(protocolView);
        // A transparent highlight keeps tapped link spans from getting a colored background.
        protocolView.setHighlightColor(Color.TRANSPARENT);
        loginButton.setOnClickListener(this);
        // phone input
        phoneInput = (EditText) findViewById(R.id.user_phonenumber);
        // Both fields feed the same handler; its case 40 re-evaluates the get-code button and its
        // case 41 submits the form.
        phoneInput.addTextChangedListener(new DebounceTextWatcher(handler));
        phoneInput.setOnFocusChangeListener(new HintFocusListener());

        codeInput = (EditText) findViewById(R.id.verification_code);
        codeInput.addTextChangedListener(new DebounceTextWatcher(handler));
        codeInput.setOnEditorActionListener(new SearchEditorActionListener(handler));
        codeInput.setOnFocusChangeListener(new HintFocusListener());
        oneKeyLoginView = (TextView) findViewById(R.id.one_key_login);
        oneKeyLoginView.setText("一键登录");
        oneKeyLoginView.setOnClickListener(this);
        Car300App app = (Car300App) getApplication();
        String username = getIntent().getStringExtra("phone");
        // Defaults to true, so the one-key link is shown in the new-login flow unless the caller
        // passes false.
        boolean showOneKeyLogin = getIntent().getBooleanExtra("hasRight", true);
        if (username != null) {
            phoneInput.setText(username);
        }
        // No device id selects the new-login flow; a device id selects the change-number flow, and
        // submitLogin uses the same test to pick its task.
        if (!app.hasDeviceId()) {
            // new login
            changingPhone = false;
            setupTitleBar("欢迎登录", R.drawable.left_arrow, 0);
            loginButton.setText("登录");
            codeInput.setImeActionLabel("登录", EditorInfo.IME_ACTION_GO);
            if (showOneKeyLogin) {
                oneKeyLoginView.setVisibility(View.VISIBLE);
            } else {
                oneKeyLoginView.setVisibility(View.GONE);
            }
        } else {
            changingPhone = true;
            setupTitleBar("修改手机号码", R.drawable.left_arrow, 0);
            loginButton.setText("确认修改");
            codeInput.setImeActionLabel("修改", EditorInfo.IME_ACTION_GO);
            oneKeyLoginView.setVisibility(View.GONE);
        }
        voiceLayout = findViewById(R.id.ll_voice);
        findViewById(R.id.tv_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求语音验证码
                if (!CommonUtils.isValidToken(phoneInput.getText().toString().trim())) {
                    showToast("手机号不合法");
                    return;
                }
                // The flag is stored as a string with default "false"; any value other than
                // exactly "true" counts as unregistered.
                boolean register = "true".equals(dataLoader.load(LoginActivity.this, "isRegisterDeviceId", "false"));
                if (!register) {
                    // Unlike the SMS button, this path does not start the countdown.
                    registerDeviceThen(true);
                } else {
                    requestVoiceCode();
                }
            }
        });
        codeButton = (TextView) findViewById(R.id.get_vcode);
        codeButton.setOnClickListener(this);
        countDownTimer.bindActivity(this);
        // On a fresh instance countdownMillis is still 0, so the button starts clickable.
        if (countdownMillis == 0) {
            codeButton.setClickable(true);
        } else {
            codeButton.setClickable(false);
        }
        ImageButton leftBtn = (ImageButton) findViewById(R.id.left_btn);
        leftBtn.setClickable(true);
        leftBtn.setOnClickListener(this);
        // Not cancelable by the user; it is closed only by handler when any message arrives.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("登录中");
        loadingDialog.setCancelable(false);
    }

    /**
     * Runs on the thread pool; a failure posts the server message as MSG_MODIFY_FAILED, which
     * resets the countdown, and success posts MSG_VOICE_SENT.
     */
    private void requestVoiceCode() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                RestResult result = dataLoader.getLoginCodeByVoice(phoneInput.getText()
                        .toString().trim(), changingPhone);
                if (!result.isSuccess()) {
                    handler.obtainMessage(MSG_MODIFY_FAILED, result.getMessage())
                            .sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_VOICE_SENT);
                }
            }
        });
    }

    /**
     * Registration reports success through the callback, and voice picks which code request
     * follows.
     */
    private void registerDeviceThen(boolean voice) {
        dataLoader.registerDevice(this, success -> onDeviceRegistered(voice, success));
    }

    private void onDeviceRegistered(boolean voice, boolean success) {
        if (success) {
            if (voice) {
                requestVoiceCode();
            } else {
                requestSmsCode();
            }
        } else {
            // Uses MSG_MODIFY_FAILED so the handler shows the network toast and ends the
            // countdown, re-enabling the button.
            handler.obtainMessage(MSG_MODIFY_FAILED, "网络开小差了，请检查网络！").sendToTarget();
        }
    }

    /**
     * Returns early while a countdown runs, so typing a valid number cannot unlock the button
     * mid-countdown; otherwise the button follows phone validity.
     */
    private void refreshGetCodeButton() {
        if (countdownMillis != 0)// 倒后时还未结束
        {
            return;
        }
        if (CommonUtils.isValidToken(phoneInput.getText().toString().trim())) {
            enableGetCodeButton();
        } else {
            disableGetCodeButton();
        }
    }

    private void enableGetCodeButton() {
        codeButton.setClickable(true);
        codeButton.setTextColor(getResources().getColor(R.color.yellow_ff9702));
    }

    private void disableGetCodeButton() {
        codeButton.setClickable(false);
        codeButton.setTextColor(getResources().getColor(R.color.text4));
    }

    /**
     * Checks only minimum lengths: phone at least 11 characters and code at least 6, so a 10-digit
     * phone stops here with a shake; then the agreement box must be checked.
     */
    private void submitLogin() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (phone.length() < 11) {
            showToast("请输入正确手机号");
            UiHelper.shakeView(phoneInput);
            return;
        }
        if (code.length() < 6) {
            showToast("请输入正确验证码");
            UiHelper.shakeView(codeInput);
            return;
        }
        if (!agreeCheck.isChecked()) {
            showToast("请勾选同意协议");
            return;
        }

        loadingDialog.show();

        Car300App app = (Car300App) getApplication();
        // Both tasks post a result message, and handler dismisses the loading dialog whatever the
        // outcome.
        ThreadPoolUtils.execute(!app.hasDeviceId() ? new LoginByCodeTask(phone, code) : new ChangeMobileTask(phone, code));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            submitLogin();
        } else if (id == R.id.get_vcode) {
            String phone = phoneInput.getText().toString().trim();
            if (phone.isEmpty()) {
                showToast("请输入手机号");
                return;
            } else if (11 - phone.length() > 0) {
                showToast("手机号码少" + (11 - phone.length()) + "位");
                return;
            }
            // The button is disabled and the countdown started before the request, so repeated
            // taps cannot send again; a failure later resets both through onFinish.
            disableGetCodeButton();
            phoneInput.clearFocus();
            codeInput.requestFocus();
            countDownTimer.start();
            boolean register = "true".equals(dataLoader.load(LoginActivity.this, "isRegisterDeviceId", "false"));
            if (!register) {
                registerDeviceThen(false);
            } else {
                requestSmsCode();
            }
        } else if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.one_key_login) {
            // Calls super.finish directly, so the overridden finish and its login-manager call are
            // skipped on this path.
            startActivity(LoginManager.INSTANCE.buildFlashLoginIntent(this));
            // 关闭自己
            super.finish();
        } else if (id == R.id.fl_check) {
            agreeCheck.setChecked(!agreeCheck.isChecked());
        }
    }

    /**
     * Runs on a new thread; the server message travels in msg.obj for both outcomes, and on
     * success handler shows it only when it is non-blank.
     */
    private void requestSmsCode() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                DataLoader.Result result = dataLoader.getVerificationCode(phoneInput
                        .getText().toString().trim(), changingPhone);

                Message msg = new Message();
                msg.obj = result.msg;
                if (!result.success) {
                    msg.what = MSG_MODIFY_FAILED;
                    handler.sendMessage(msg);
                } else {
                    msg.what = MSG_CODE_SENT;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    private TextView getCodeButton() {
        return codeButton;
    }

    private void clearCountdown() {
        countdownMillis = 0;
    }

    private void setCountdownMillis(long millis) {
        countdownMillis = millis;
    }

    /**
     * Static with weak references so pending ticks do not keep a destroyed activity or its button
     * alive; bindActivity must run after codeButton is assigned, or textRef would hold null.
     */
    private static final class CodeCountDownTimer extends CountDownTimer {
        private WeakReference<LoginActivity> activityRef;
        private WeakReference<TextView> textRef;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void bindActivity(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
            textRef = new WeakReference<>(activity.getCodeButton());
        }

        @Override
        public void onFinish() {
            // onFinish is also called directly by handler and finishAfterDelay; cancel() here
            // stops any ticks still pending in those cases, then the button is reset.
            cancel();
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.clearCountdown();
            TextView button = textRef.get();
            if (button != null) {
                button.setText("重新获取");
                button.setClickable(true);
                button.setTextColor(activity.getResources().getColor(R.color.yellow_ff9702));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.setCountdownMillis(millisUntilFinished);
            // Integer seconds, e.g. 104,600 ms shows as 104.
            long time = millisUntilFinished / 1000;
            TextView button = textRef.get();
            if (button != null) {
                button.setText(time + "秒后再试");
            }
            // 105 remaining seconds is about 15 seconds after the 120-second countdown began, when
            // the voice-code option appears; it stays visible afterwards.
            if (time == 105) {
                activity.voiceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Change-number submit: on success it stores the new username, commonId and zhugeId, adds the
     * push alias, and then posts MSG_MODIFY_OK.
     */
    class ChangeMobileTask implements Runnable {
        String phone;
        String code;

        ChangeMobileTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        public void run() {
            DataLoader.Result result = dataLoader.changeUserMobile(phone, code);
            if (result.success) {
                dataLoader.save(LoginActivity.this, "username", phone);
                dataLoader.save(LoginActivity.this, "commonId", result.common_id);
                dataLoader.save(LoginActivity.this, "zhugeId", result.zhuge_id);
                PushHelper.addPushAlias(LoginActivity.this);
                handler.obtainMessage(MSG_MODIFY_OK).sendToTarget();
            } else {
                handler.obtainMessage(MSG_REQUEST_FAILED, result.msg).sendToTarget();
            }
        }
    }

    /**
     * New-login submit: on success it saves user info through the login manager, with the numeric
     * userId turned into a string, then posts MSG_LOGIN_OK.
     */
    class LoginByCodeTask implements Runnable {
        String phone;
        String code;

        LoginByCodeTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        public void run() {
            DataLoader.Result result = dataLoader.loginByCode(phone, code);
            if (result.success) {
                LoginManager.saveUserInfo(LoginActivity.this, String.valueOf(result.userId),
                        result.zhuge_id, phone, result.common_id);
                handler.obtainMessage(MSG_LOGIN_OK).sendToTarget();
            } else {
                handler.obtainMessage(MSG_REQUEST_FAILED, result.msg).sendToTarget();
            }
        }
    }

    /**
     * Created in the field initializer on the main thread, so its messages run there; all messages
     * are ignored once the activity is finishing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {
                return;
            }
            // Dismissed for every message code, including the input-change and editor-action ones.
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_CODE_SENT:
                    try {
                        if (msg.obj != null && !CommonUtils.isBlank(msg.obj.toString()))
                            showToast(msg.obj.toString());
                    } catch (Exception e) {

                    }
                    break;
                case MSG_MODIFY_FAILED:
                    try {
                        if (msg.obj != null && !CommonUtils.isBlank(msg.obj.toString()))
                            showToast(msg.obj.toString());
                    } catch (Exception e) {
                    }
                    // Ends the countdown early so the user can request a new code right away.
                    countDownTimer.onFinish();
                    break;
                case MSG_REQUEST_FAILED:
                    // Carries result.msg from the submit tasks.
                    String message = (String) msg.obj;
                    showToast(message);
                    break;

                case MSG_LOGIN_OK:
                    showToast("登录成功");
                    // RESULT_OK is the result that makes MoreActivity close itself after request
                    // REQUEST_LOGIN.
                    setResult(RESULT_OK, new Intent());
                    finishAfterDelay();
                    break;

                case MSG_MODIFY_OK:
                    AppInitializer.initAnalytics();
                    showToast("修改手机号码成功！");
                    setResult(RESULT_OK);
                    finishAfterDelay();
                    break;

                case MSG_VOICE_SENT:
                    showToast("发送成功,您将接收到来电");
                    break;

                case 40: // input changed
                    refreshGetCodeButton();
                    break;
                case 41: // editor action
                    submitLogin();
                    break;

                // Puts the bundle's "number" string into the verification-code field.
                case MSG_FILL_PHONE:
                    Bundle bundle = msg.getData();
                    codeInput.setText(bundle.getString("number"));
                    break;
            }
        }

    };

    /**
     * Stops the countdown, then closes one second later through the overridden finish, so the
     * login manager still sees the result.
     */
    protected void finishAfterDelay() {
        countDownTimer.onFinish();
        handler.postDelayed(this::finish, 1 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Drops all pending messages and the delayed finish so nothing runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        countDownTimer.cancel();// 解绑定时去除定时器，避免内存泄漏
        super.onDestroy();
    }

}
