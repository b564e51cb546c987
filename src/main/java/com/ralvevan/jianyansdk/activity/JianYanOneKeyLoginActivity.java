/*
 * Runs a one-tap login screen. The user confirms the phone number shown, and the carrier SDK's
 * CtAuth is asked for an access token. initViews() reads every launch extra into fields before
 * anything else runs. The signing and logging methods all read those fields (appId, appKey, reqId,
 * reqKey, pubKey), so they only work after it. A token is encrypted, signed and handed to the
 * JianYanRequireHandle listener as JSON with code 200300. A failed request reports 100400 with the
 * raw SDK reply. Return and back report 100002. Each outcome also posts a signed log entry through
 * HttpPoster.
 */
package com.ralvevan.jianyansdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.ralvevan.jianyansdk.model.LoginSession;
import com.ralvevan.jianyansdk.http.HttpPoster;
import com.ralvevan.jianyansdk.http.ParamsBuilder;
import com.ralvevan.jianyansdk.http.ResponseCallback;
import com.ralvevan.jianyansdk.callback.JianYanCustomInterface;
import com.ralvevan.jianyansdk.callback.JianYanRegistListener;
import com.ralvevan.jianyansdk.callback.JianYanRequireHandle;
import com.ralvevan.jianyansdk.utils.CryptoUtil;
import com.ralvevan.jianyansdk.utils.DeviceInfo;
import com.ralvevan.jianyansdk.utils.SignUtil;
import com.ralvevan.jianyansdk.utils.StringUtil;
import com.ralvevan.jianyansdk.utils.TimeUtil;
import com.ralvevan.jianyansdk.utils.ToastUtil;
import com.sdk.base.framework.utils.resource.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the page reports to the host goes through JianYanRequireHandle.getOnlidelistener().
 * Each call site checks it for null first, so the page still closes and logs when no listener is
 * registered.
 */
public class JianYanOneKeyLoginActivity extends Activity {
    private RelativeLayout loginButtonLayout;
    private Button returnButton;
    private ProgressBar loadingBar;
    private TextView agreementText;
    private CheckBox agreementCheckBox;
    private TextView perCodeView;
    private LoginSession loginSession = new LoginSession();
    private Context context;
    private String appId;
    private String appKey;
    private String reqId;
    private String reqKey;
    private String pubKey;
    private String number;
    private String accessCode;
    /**
     * Taken from the "outTime" extra. requestLogin2() multiplies it by 1000 for CtSetting, so the
     * default 5 becomes 5000.
     */
    private int timeoutSeconds;
    ResponseCallback successCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailure(String result) {
        }
    };
    ResponseCallback cancelCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailure(String result) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initViews();
    }

    private void initViews() {
        setContentView(ResourceUtil.getResourceId(this, "layout", "jysdk_activity_onekey_login"));
        // A missing string extra leaves its field null. String concatenation then puts the text
        // "null" into every sign string that uses it.
        appId = getIntent().getStringExtra("appid");
        appKey = getIntent().getStringExtra("appkey");
        number = getIntent().getStringExtra("number");
        accessCode = getIntent().getStringExtra("accessCode");
        pubKey = getIntent().getStringExtra("pubKey");
        reqKey = getIntent().getStringExtra("reqKey");
        reqId = getIntent().getStringExtra("reqId");
        timeoutSeconds = getIntent().getIntExtra("outTime", 5);

        perCodeView = findViewById(ResourceUtil.getResourceId(this, "id", "tv_per_code"));
        loginButtonLayout = findViewById(ResourceUtil.getResourceId(this, "id", "bt_one_key_login"));
        returnButton = findViewById(ResourceUtil.getResourceId(this, "id", "jysdk_title_return_button"));
        loadingBar = findViewById(ResourceUtil.getResourceId(this, "id", "loading"));
        agreementText = findViewById(ResourceUtil.getResourceId(this, "id", "tv_telecom_agreement"));
        agreementCheckBox = findViewById(ResourceUtil.getResourceId(this, "id", "jy_checkbox"));
        // Must come after the extras above are read, because the sign string and the posted
        // parameters use appId, appKey, reqKey and reqId. Status 1 and operator 3 are the values
        // every successful log from this page uses.
        submitOperatorCheck(200, "电信成功进入授权页", 3, 1, reqId, "电信成功进入授权页");
        Log.i("是否调起授权页：", "电信成功调起授权页");
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page by an explicit component in this app's own package, so
                // no intent resolution by action takes place.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                ComponentName componentName = new ComponentName(context.getPackageName(), "com.ralvevan.jianyansdk.activity.JianYanWebViewActivity");
                intent.setComponent(componentName);
                startActivity(intent);
            }
        });
        perCodeView.setText(number);
        // Must run after setContentView(), since it looks views up by id in this layout.
        bindCustomViews(context);
        // 一键登录按钮
        loginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token request only starts once the agreement box is ticked. Otherwise a
                // toast is shown and nothing is sent.
                if (agreementCheckBox.isChecked()) {
                    requestLogin2();
                } else {
                    ToastUtil.show(context, "请先勾选勾选服务及隐私协议");
                }
            }
        });
        // 返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingBar.setVisibility(View.GONE);
                // finish() only schedules the close, so the listener call and the cancel log below
                // still run.
                finish();
                if (JianYanRequireHandle.getOnlidelistener() != null) {
                    JianYanRequireHandle.getOnlidelistener().OnRequire(100002, "电信免密认证取消");
                }
                submitCancelLogin(100002, "电信免密认证取消", 3, 1, reqId, "电信免密认证取消");
            }
        });
    }


    /**
     * 将加密后的accessToken及签名回调给调用方
     */
    private void sendAccessToken(int operator, String accessToken) {
        // Encrypts "accessToken@reqKey" with pubKey. If encryption throws, encryToken stays null:
        // the sign string then contains "accessToken=null", and org.json's put with a null value
        // removes the key, so the JSON has no accessToken.
        String version = "v1.2";
        String encryToken = null;
        String opertorType = String.valueOf(operator);

        String timestamp = TimeUtil.now();
        try {
            encryToken = CryptoUtil.encrypt(accessToken + "@" + reqKey, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature covers this exact string. Keys are in alphabetical order with appkey
        // appended last, for example
        // "accessToken=E&appid=A&operator=3&reqId=R&sdkVersion=v1.5.5&timestamp=T&version=v1.2&appkey=K".
        // Changing the order, a key or a literal version changes the sign. appkey is signed but
        // not sent in the JSON.
        String signSource = "accessToken=" + encryToken + "&appid=" + appId + "&operator=" + opertorType + "&reqId=" + reqId + "&sdkVersion=" + "v1.5.5" + "&timestamp="
                + timestamp + "&version=" + version + "&appkey=" + appKey;

        //对拼接好的字符串签名
        String sign = SignUtil.sign(signSource);
        JSONObject response = new JSONObject();
        try {
            response.put("appid", appId);
            response.put("accessToken", encryToken);
            response.put("operator", opertorType);
            response.put("timestamp", timestamp);
            response.put("sdkVersion", "v1.5.5");
            response.put("reqId", reqId);
            response.put("version", version);
            // The JSON carries the same fields as the sign string except appkey, so the receiver
            // can rebuild the string and check sign.
            response.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String responseJson = response.toString();
        // The listener receives the whole JSON as a string under code 200300; no listener means
        // the token is dropped.
        if (JianYanRequireHandle.getOnlidelistener() != null) {
            JianYanRequireHandle.getOnlidelistener().OnRequire(200300, responseJson);
        }
    }

    /**
     * 提交本机号码校验日志
     */
    private void submitOperatorCheck(int resultCode, String message, int operator,
                                     int status, String reqId, String remark) {
        // Builds the sign string from keys in alphabetical order with appkey appended last, the
        // same layout as in sendAccessToken(), but it includes reqKey, message, remark, os fields,
        // resultCode and status.
        String sdkVersion = "v1.5.5";
        String version = "v1.2";
        String timestamp = TimeUtil.now();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String signSource = "appid=" + appId + "&message=" + message + "&operator=" + operator + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode + "&sdkVersion=" + sdkVersion + "&status=" + status + "&timestamp=" + timestamp + "&version=" + version + "&appkey=" + appKey;
        Map<String, String> data = null;
        String opertorType = String.valueOf(operator);
        String resultCode2 = String.valueOf(resultCode);
        String status2 = String.valueOf(status);
        //对拼接好的字符串签名
        String sign = SignUtil.sign(signSource);
        // If appId, appKey or the timestamp is empty, data stays null and the post below is still
        // made with it.
        if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(appKey) && !StringUtil.isEmpty(timestamp)) {
            data = ParamsBuilder.getInstance().build(appId, sdkVersion, osVersion, opertorType, timestamp, message, sign, reqKey, resultCode2, osName, status2, reqId, remark, version);
        }
        // Whatever the server replies goes to successCallback.
        new HttpPoster("https://api.example/api/operatorCheckSubmit").post(data, successCallback);
    }

    /**
     * 设置自定义控件
     */
    private void bindCustomViews(final Context context) {
        // Each registered key is looked up as an "id" resource name in this app's package, so a
        // key must match a view id in the loaded layout.
        final HashMap<String, JianYanCustomInterface> listeners = JianYanRegistListener.getInstance().get();
        for (final String key : listeners.keySet()) {
            int id = getResources().getIdentifier(key, "id", getPackageName());
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listeners.get(key).onClick(context);
                    // Keys with this prefix close the page after the registered handler has run.
                    if (key.startsWith("jysdk_authority_finish")) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * 电信免密取号
     */
    private void requestLogin2() {
        // The loading bar is shown here and stays visible until finish(); the result handler never
        // hides it.
        loadingBar.setVisibility(View.VISIBLE);
        CtAuth.getInstance().requestLogin(accessCode, new CtSetting(0, 0, timeoutSeconds * 1000), new ResultListener() {
            @Override
            public void onResult(String params) {
                try {
                    // Cleared on every result so values from an earlier attempt do not carry over.
                    loginSession.setResult("");
                    loginSession.setOperatorType("");
                    JSONObject jsonObject = new JSONObject(params);
                    // optInt() gives 0 when "result" is absent, so a reply without it takes the
                    // success branch.
                    int resultCode = jsonObject.optInt("result");
                    String result = "";
                    String accessToken = "";
                    String msg = jsonObject.optString("msg");
                    if (resultCode == 0) {
                        // getJSONObject() throws instead of returning null when "responseData" is
                        // missing. Control then goes to the catch below, where no listener call or
                        // log is made and the page stays open.
                        JSONObject responseData = jsonObject.getJSONObject("responseData");
                        if (null != responseData) {
                            accessToken = responseData.optString("accessToken");
                            if (!StringUtil.isEmpty(accessToken)) {
                                result = "成功";
                                // Token is delivered before the log and finish(). The success log
                                // passes the token itself as its message with status 1.
                                sendAccessToken(3, accessToken);
                                submitOperatorCheck(resultCode, accessToken, 3, 1, reqId, jsonObject.toString());
                                finish();
                            } else {
                                if (JianYanRequireHandle.getOnlidelistener() != null) {
                                    // Failure branches hand the listener the raw SDK reply under
                                    // 100400. They log msg with status 0 and close the page.
                                    JianYanRequireHandle.getOnlidelistener().OnRequire(100400, params);
                                }
                                submitOperatorCheck(resultCode, msg, 3, 0, reqId, jsonObject.toString());
                                finish();
                                result = "失败，" + jsonObject.toString();
                            }
                        } else {
                            if (JianYanRequireHandle.getOnlidelistener() != null) {
                                JianYanRequireHandle.getOnlidelistener().OnRequire(100400, params);
                            }
                            submitOperatorCheck(resultCode, msg, 3, 0, reqId, jsonObject.toString());
                            finish();
                            result = "失败，" + jsonObject.toString();
                        }
                    } else {
                        if (JianYanRequireHandle.getOnlidelistener() != null) {
                            JianYanRequireHandle.getOnlidelistener().OnRequire(100400, params);
                        }
                        submitOperatorCheck(resultCode, msg, 3, 0, reqId, jsonObject.toString());
                        finish();
                        result = "失败，" + jsonObject.toString();
                    }
                    // result only feeds this log line, e.g. "成功" on success or "失败，" followed by
                    // the reply JSON.
                    Log.i("电信获取token：", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提交取消电信登录认证日志
     */
    private void submitCancelLogin(int resultCode, String message, int operator, int status, String reqId, String remark) {
        // Same sign layout and empty-field check as submitOperatorCheck(); only the endpoint and
        // the callback differ.
        String sdkVersion = "v1.5.5";
        String version = "v1.2";
        String timestamp = TimeUtil.now();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String signSource = "appid=" + appId + "&message=" + message + "&operator=" + operator + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + remark + "&reqId=" + reqId + "&reqKey=" + reqKey + "&resultCode=" + resultCode + "&sdkVersion=" + sdkVersion + "&status=" + status + "&timestamp=" + timestamp + "&version=" + version + "&appkey=" + appKey;
        Map<String, String> data = null;
        String opertorType = String.valueOf(operator);
        String resultCode2 = String.valueOf(resultCode);
        String status2 = String.valueOf(status);
        //对拼接好的字符串签名
        String sign = SignUtil.sign(signSource);
        if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(appKey) && !StringUtil.isEmpty(timestamp)) {
            data = ParamsBuilder.getInstance().build(appId, sdkVersion, osVersion, opertorType, timestamp, message, sign, reqKey, resultCode2, osName, status2, reqId, remark, version);
        }
        new HttpPoster("https://api.example/api/cancelLoginSubmit").post(data, cancelCallback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 handles only the first key-down of a held back key. This takes the same
        // steps as the return button. Returning true stops the default back handling; other keys
        // and repeats go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            if (JianYanRequireHandle.getOnlidelistener() != null) {
                JianYanRequireHandle.getOnlidelistener().OnRequire(100002, "电信免密认证取消");
            }
            submitCancelLogin(100002, "电信免密认证取消", 3, 1, reqId, "电信免密认证取消");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
