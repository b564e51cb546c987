/*
 * Drives one-tap phone-number login across three mobile operators through a shared singleton. init
 * posts a signed config request, and configCallback stores the per-operator ids and keys, the
 * public key and reqKey. resolveOperator then classifies the SIM as CMCC, CUCC or CTCC, and
 * initSDKs starts the operator SDKs before reporting 100100. jyLoginPre pre-fetches the number
 * through dispatchPreLogin, and getPhoneCode runs the login through startOperatorLogin; both read
 * ids, keys and reqKey that only configCallback fills. Operator outcomes go to the caller's
 * listener and are also posted to a statistics endpoint by one of three submit methods.
 */
package com.ralvevan.jianyansdk.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.ralvevan.jianyansdk.model.LoginSession;
import com.ralvevan.jianyansdk.http.HttpPoster;
import com.ralvevan.jianyansdk.http.ParamsBuilder;
import com.ralvevan.jianyansdk.http.ResponseCallback;
import com.ralvevan.jianyansdk.callback.JianYanOnRequireRefreshCallBack;
import com.ralvevan.jianyansdk.callback.JianYanRequireHandle;
import com.ralvevan.jianyansdk.utils.AuthPageLauncher;
import com.ralvevan.jianyansdk.utils.CryptoUtil;
import com.ralvevan.jianyansdk.utils.DeviceInfo;
import com.ralvevan.jianyansdk.utils.NetworkUtils;
import com.ralvevan.jianyansdk.utils.SignUtil;
import com.ralvevan.jianyansdk.utils.StringUtil;
import com.ralvevan.jianyansdk.utils.TimeUtil;
import com.sdk.base.api.CallBack;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.UiConfig;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JianYanOneKeyLoginManager {

    /**
     * Published with double-checked locking in getInstance; being volatile keeps another thread
     * from seeing a partly constructed object.
     */
    private static volatile JianYanOneKeyLoginManager instance;
    /**
     * Each of the three listeners is replaced by the entry point or setter that takes it, and
     * every call site checks it for null before calling.
     */
    private JyLoginPreListener jyLoginPreListener;
    private InitSDKListener initSdkListener;
    private OneKeyLoginListener oneKeyLoginListener;
    /**
     * Created by initSDKs, or lazily by preLoginCmcc or loginCmcc while still null, and then
     * shared by the CMCC pre-login and login paths.
     */
    private AuthnHelper authnHelper;
    /**
     * Assigned in both CUCC login callbacks; deliverPhoneCode with code 2 calls it to close the
     * CUCC page, so loginCucc's onSuccess sets it before that call.
     */
    private UiHandler uiHandler;
    private String appId;
    private String appKey;
    private String operatorType;
    private String publicKey;
    /**
     * Server-issued key from the config response; it is joined to the token before encryption and
     * enters every submit signature.
     */
    private String reqKey;
    private String cmccAppId;
    private String cmccAppKey;
    private String cuccAppId;
    private String cuccAppKey;
    private String ctccAppId;
    private String ctccAppKey;
    private long cmccTimeout;
    private long ctccTimeout;
    /**
     * appContext comes from init and serves SDK setup and resolveOperator, while preLoginContext
     * and oneKeyContext come from jyLoginPre and getPhoneCode and decide the operator branch of
     * those flows.
     */
    private Context appContext, preLoginContext, oneKeyContext;
    /**
     * Seconds as passed to getPhoneCode, defaulting to 5; the CUCC login page receives it
     * unconverted.
     */
    private int loginTimeout;
    /**
     * Set by getPhoneCode; sent as reqId with login results and inside the payload built by
     * deliverPhoneCode.
     */
    private String requestId;
    private String token;
    /**
     * Seconds as passed to jyLoginPre, defaulting to 8; the CMCC and CTCC paths multiply it by
     * 1000, the CUCC path passes it as is.
     */
    private int preLoginTimeout;
    /**
     * Set by jyLoginPre; every pre-login submit sends it in the reqId slot.
     */
    private String preLoginTag;
    private int expiredTime;
    private String preLoginExpireTime;
    private String cuccExpireTime;
    private String sdkVersion;
    private boolean newSdk;
    /**
     * Holds the last successful CTCC pre-login as time, number and accessCode, which loginCtcc
     * reuses to skip a second pre-login.
     */
    private LoginSession smsCache = new LoginSession();
    private JianYanRequireHandle requireHandle;

    /**
     * Handles the config response: only code 1 with a data object carrying all required fields
     * leads on to resolveOperator, other outcomes report 100201, and a transport failure reports
     * 100301.
     */
    ResponseCallback configCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
            try {
                if (!StringUtil.isEmpty(responseMsg)) {
                    JSONObject obj = new JSONObject(responseMsg);
                    int code = obj.optInt("code");
                    if (code == 1) {
                        // getJSONObject throws when data is missing or not an object, so that case
                        // lands in the catch and the listener receives the exception text.
                        JSONObject dataObj = obj.getJSONObject("data");
                        if (dataObj != null) {
                            cmccAppId = dataObj.optString("cmccId");
                            cmccAppKey = dataObj.optString("cmccKey");
                            cuccAppId = dataObj.optString("cuccId");
                            cuccAppKey = dataObj.optString("cuccKey");
                            ctccAppId = dataObj.optString("ctccId");
                            ctccAppKey = dataObj.optString("ctccKey");
                            publicKey = dataObj.optString("pubKey");
                            reqKey = dataObj.optString("reqKey");
                            cmccTimeout = dataObj.optInt("cmccOutTime");
                            ctccTimeout = dataObj.optInt("ctccOutTime");
                            sdkVersion = dataObj.optString("sdkVersion");
                            newSdk = dataObj.optBoolean("isNewSdk");
                            // These seven values must all be non-empty before any SDK is started;
                            // the timeouts, sdkVersion and newSdk may be absent, in which case
                            // optInt gives 0, optString an empty string and optBoolean false.
                            if (StringUtil.isEmpty(cmccAppId) || StringUtil.isEmpty(cmccAppKey) || StringUtil.isEmpty(ctccAppId) || StringUtil.isEmpty(ctccAppKey) || StringUtil.isEmpty(cuccAppId) || StringUtil.isEmpty(cuccAppKey) || StringUtil.isEmpty(publicKey)) {
                                if (initSdkListener == null) {
                                    return;
                                }
                                initSdkListener.initSDK(100201, "运营商配置信息获取失败", "", "", false);
                                return;
                            }
                            resolveOperator();
                        } else if (initSdkListener != null) {
                            initSdkListener.initSDK(100201, responseMsg, "", "", false);
                        }
                    } else if (initSdkListener != null) {
                        initSdkListener.initSDK(100201, responseMsg, "", "", false);
                    }
                } else if (initSdkListener != null) {
                    initSdkListener.initSDK(100201, "运营商配置信息获取失败", "", "", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (initSdkListener != null) {
                    initSdkListener.initSDK(100201, e.toString(), "", "", false);
                }
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if (initSdkListener != null) {
                initSdkListener.initSDK(100301, errorMsg, "", "", false);
            }
        }
    };

    /**
     * The replies to the three statistics posts are discarded by these empty callbacks, so their
     * results do not feed back into any login flow.
     */
    ResponseCallback operatorPreGetCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
        }

        @Override
        public void onFailure(String errorMsg) {
        }
    };

    ResponseCallback operatorCheckCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
        }

        @Override
        public void onFailure(String errorMsg) {
        }
    };

    ResponseCallback cancelLoginCallback = new ResponseCallback() {

        @Override
        public void onSuccess(String responseMsg) {
        }

        @Override
        public void onFailure(String errorMsg) {
        }
    };

    public static JianYanOneKeyLoginManager getInstance() {
        if (instance == null) {
            synchronized (JianYanOneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new JianYanOneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Classifies the device's operator code into operatorType; for example 46011 matches the third
     * list and sets CTCC. An unknown code reports 102104 with the local and server versions and
     * returns without calling initSDKs.
     */
    private void resolveOperator() {
        // MCC+MNC codes of China Mobile, China Unicom and China Telecom
        String operatorCode = DeviceInfo.getOperatorCode(appContext);
        boolean cmcc = operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46004") || operatorCode.equals("46007");
        boolean cucc = operatorCode.equals("46001") || operatorCode.equals("46006") || operatorCode.equals("46009");
        boolean ctcc = operatorCode.equals("46003") || operatorCode.equals("46005") || operatorCode.equals("46011");
        if (cmcc) {
            operatorType = "CMCC";
        } else if (cucc) {
            operatorType = "CUCC";
        } else if (!ctcc) {
            operatorType = "不支持的运营商类型";
            if (initSdkListener != null) {
                initSdkListener.initSDK(102104, "不支持的运营商类型", "v1.5.5", sdkVersion, newSdk);
            }
            return;
        } else {
            operatorType = "CTCC";
        }
        initSDKs();
    }

    /**
     * Signs appid, isResult, sdkVersion, timestamp and version in alphabetical key order with
     * appkey appended last. The appkey enters only the signature input, never the params.
     */
    private void requestConfig(int isResult) {
        String timestamp = TimeUtil.now();
        String signInput = "appid=" + appId + "&isResult=" + isResult + "&sdkVersion=v1.5.5&timestamp=" + timestamp + "&version=v1.2&appkey=" + appKey;
        String sign = SignUtil.sign(signInput);
        Map params = null;

        // If appId, appKey or timestamp is empty, params stays null and that null is what
        // HttpPoster receives.
        if (!StringUtil.isEmpty(appId) && !StringUtil.isEmpty(appKey) && !StringUtil.isEmpty(timestamp)) {
            params = ParamsBuilder.getInstance().build(appId, isResult, timestamp, "v1.5.5", sign, "v1.2");
        }
        new HttpPoster("https://login-api.example/api/config").post(params, configCallback);
    }

    /**
     * Repeats the operator-code test on preLoginContext rather than reading operatorType, so the
     * branch follows the SIM reported at this call; an unknown code reports 102104 through the
     * pre-login listener.
     */
    private void dispatchPreLogin() {
        String operatorCode = DeviceInfo.getOperatorCode(preLoginContext);
        boolean cmcc = operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46004") || operatorCode.equals("46007");
        boolean cucc = operatorCode.equals("46001") || operatorCode.equals("46006") || operatorCode.equals("46009");
        boolean ctcc = operatorCode.equals("46003") || operatorCode.equals("46005") || operatorCode.equals("46011");
        if (cmcc) {
            preLoginCmcc();
        } else if (cucc) {
            preLoginCucc();
        } else if (ctcc) {
            preLoginCtcc();
        } else {
            operatorType = "不支持的运营商类型";
            if (jyLoginPreListener != null) {
                jyLoginPreListener.loginPre(102104, "", 0, "不支持的运营商类型：未知运营商");
            }
        }
    }

    private void preLoginCmcc() {
        if (authnHelper == null) {
            AuthnHelper.setDebugMode(true);
            authnHelper = AuthnHelper.getInstance(preLoginContext);
            authnHelper.SMSAuthOn(false);
        }
        // The timeout is converted to milliseconds, so the default of 8 seconds becomes 8000.
        authnHelper.getPhoneInfo(cmccAppId, cmccAppKey, preLoginTimeout * 1000, new TokenListener() {
            public void onGetTokenComplete(int code, JSONObject jSONObject) {
                if (jSONObject != null) {
                    String str = "";
                    int optInt = jSONObject.optInt("resultCode");
                    // The message is the first non-empty one of desc, resultString and resultDesc,
                    // and stays empty when none is set.
                    if (!StringUtil.isEmpty(jSONObject.optString("desc"))) {
                        str = jSONObject.optString("desc");
                    } else if (!StringUtil.isEmpty(jSONObject.optString("resultString"))) {
                        str = jSONObject.optString("resultString");
                    } else if (!StringUtil.isEmpty(jSONObject.optString("resultDesc"))) {
                        str = jSONObject.optString("resultDesc");
                    }
                    String logTag = "移动预取号====";
                    // 103000 is the success branch here: the listener gets
                    // TimeUtil.format(1800000) with 300 as tokenValidSeconds, and the submit
                    // records operator 1 with status 1.
                    if (optInt == 103000) {
                        String format = TimeUtil.format(1800000);
                        if (jyLoginPreListener != null) {
                            jyLoginPreListener.loginPre(100800, format, 300, "移动预取号成功");
                        }
                        submitOperatorPreGet(optInt, str, 1, 1, preLoginTag, jSONObject.toString());
                        // str is overwritten only after the submit, so the server gets the SDK
                        // message while the log shows the fixed text.
                        str = "成功";
                    } else {
                        if (jyLoginPreListener != null) {
                            jyLoginPreListener.loginPre(100801, "", 0, "移动预取号失败");
                        }
                        submitOperatorPreGet(optInt, str, 1, 0, preLoginTag, jSONObject.toString());
                        str = jSONObject.toString();
                        logTag = "移动预取号失败====";
                    }
                    Log.i(logTag, str);
                }
            }
        });
    }

    private void preLoginCucc() {
        // preLoginTimeout is passed without the factor of 1000 that the CMCC and CTCC pre-logins
        // apply.
        UiOauthManager.getInstance(preLoginContext).login(preLoginTimeout, new CallBack() {
            public void onFailed(int code, int status, String msg) {
                if (jyLoginPreListener != null) {
                    jyLoginPreListener.loginPre(100801, "", 0, "联通预取号失败");
                }
                submitOperatorPreGet(status, msg, 2, 0, preLoginTag, msg);
                Log.i("联通预取号失败===", msg);
            }

            public void onSuccess(int code, String msg, int status, Object response, String seq) {
                String logMsg;
                String logTag;
                Log.i("联通预取号成功", "成功");
                // Only code 0 counts as success, so an onSuccess call with another code is
                // reported like onFailed. The listener time is TimeUtil.format(1499500), that is
                // 1800000 minus 300500, while cuccExpireTime keeps the full 1800000 value.
                if (code == 0) {
                    String format = TimeUtil.format(1800000 - 300500);
                    cuccExpireTime = TimeUtil.format(1800000);
                    if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100800, format, 1800000, "联通预取号成功");
                    }
                    // On success the SDK's seq is posted as the message instead of msg.
                    submitOperatorPreGet(status, seq, 2, 1, preLoginTag, "联通预取号成功");
                    logTag = "联通预取号成功===";
                    logMsg = "联通预取号成功";
                } else {
                    if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100801, "", 0, "联通预取号失败");
                    }
                    submitOperatorPreGet(status, msg, 2, 0, preLoginTag, msg);
                    logTag = "联通预取号失败===";
                    logMsg = msg;
                }
                Log.i(logTag, logMsg);
            }
        });
    }

    private void preLoginCtcc() {
        // The third CtSetting argument receives preLoginTimeout times 1000.
        CtAuth.getInstance().requestPreLogin(new CtSetting(0, 0, preLoginTimeout * 1000), new ResultListener() {

            @Override
            public void onResult(String result) {
                try {
                    // An empty result, or JSON that fails to parse, reaches the listener as a
                    // pre-login failure.
                    if (!StringUtil.isEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        int resultCode = obj.optInt("result");
                        String str = obj.optString("msg");
                        if (resultCode == 0) {
                            // getJSONObject throws when data is missing, which reaches the catch
                            // and reports 100801 without a submit.
                            JSONObject objData = obj.getJSONObject("data");
                            if (objData != null) {
                                String number = objData.optString("number");
                                String accessCode = objData.optString("accessCode");
                                expiredTime = objData.optInt("expiredTime");
                                // With expiredTime 3600 the listener and cache get
                                // TimeUtil.format(3299500), while preLoginExpireTime gets
                                // TimeUtil.format(3600000); the shorter time is the one that
                                // loginCtcc later validates.
                                String requireExpireTime = TimeUtil.format(expiredTime * 1000 - 300500);
                                preLoginExpireTime = TimeUtil.format(expiredTime * 1000);
                                // The cache is filled only when both number and accessCode are
                                // present. Every failure branch on a parsed result clears all three
                                // fields, so the next loginCtcc fetches them again.
                                if (!StringUtil.isEmpty(number) && !StringUtil.isEmpty(accessCode)) {
                                    smsCache.setTime(requireExpireTime);
                                    smsCache.setNumber(number);
                                    smsCache.setAccessCode(accessCode);
                                    Log.i("电信预取号成功===", "电信预取号成功");
                                    if (jyLoginPreListener != null) {
                                        jyLoginPreListener.loginPre(100800, requireExpireTime, expiredTime, "电信预取号成功");
                                    }
                                    submitOperatorPreGet(resultCode, accessCode, 3, 1, preLoginTag, obj.toString());
                                } else {
                                    smsCache.setTime("");
                                    smsCache.setNumber("");
                                    smsCache.setAccessCode("");
                                    Log.i("电信预取号失败：", obj.toString());
                                    if (jyLoginPreListener != null) {
                                        jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                                    }
                                    submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                                }
                            } else {
                                smsCache.setTime("");
                                smsCache.setNumber("");
                                smsCache.setAccessCode("");
                                Log.i("电信预取号失败：", obj.toString());
                                if (jyLoginPreListener != null) {
                                    jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                                }
                                submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                            }
                        } else {
                            smsCache.setTime("");
                            smsCache.setNumber("");
                            smsCache.setAccessCode("");
                            Log.i("电信预取号失败：", obj.toString());
                            if (jyLoginPreListener != null) {
                                jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                            }
                            submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                        }
                    } else if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (jyLoginPreListener != null) {
                        jyLoginPreListener.loginPre(100801, "", 0, "电信预取号失败");
                    }
                }
            }
        });
    }

    /**
     * Applies the same operator-code test to oneKeyContext; an unknown code sends 102104 with the
     * operatorType text to the login listener.
     */
    private void startOperatorLogin() {
        String operatorCode = DeviceInfo.getOperatorCode(oneKeyContext);
        boolean cmcc = operatorCode.equals("46000") || operatorCode.equals("46002") || operatorCode.equals("46004") || operatorCode.equals("46007");
        boolean cucc = operatorCode.equals("46001") || operatorCode.equals("46006") || operatorCode.equals("46009");
        boolean ctcc = operatorCode.equals("46003") || operatorCode.equals("46005") || operatorCode.equals("46011");
        if (cmcc) {
            loginCmcc();
        } else if (cucc) {
            loginCucc();
        } else if (ctcc) {
            loginCtcc();
        } else {
            operatorType = "不支持的运营商类型";
            if (oneKeyLoginListener != null) {
                oneKeyLoginListener.getPhoneCode(102104, operatorType);
            }
        }
    }

    private void loginCmcc() {
        if (authnHelper == null) {
            AuthnHelper.setDebugMode(true);
            authnHelper = AuthnHelper.getInstance(oneKeyContext);
            authnHelper.SMSAuthOn(false);
        }
        // loginAuth is given no timeout, so loginTimeout has no effect on the CMCC login.
        authnHelper.loginAuth(cmccAppId, cmccAppKey, new TokenListener() {
            public void onGetTokenComplete(int code, JSONObject jSONObject) {
                if (jSONObject != null) {
                    String str = "";
                    int optInt = jSONObject.optInt("resultCode");
                    if (!StringUtil.isEmpty(jSONObject.optString("desc"))) {
                        str = jSONObject.optString("desc");
                    } else if (!StringUtil.isEmpty(jSONObject.optString("resultString"))) {
                        str = jSONObject.optString("resultString");
                    } else if (!StringUtil.isEmpty(jSONObject.optString("resultDesc"))) {
                        str = jSONObject.optString("resultDesc");
                    }
                    // The CMCC auth page is closed before any branch runs, whatever the outcome.
                    authnHelper.quitAuthActivity();
                    String logTag = "移动获取token====";
                    String logMsg = "移动获取token失败";
                    // Success needs both a token key and 103000. Code 200020 is reported as a
                    // cancel with 100001 and posted to the cancel endpoint instead of the check
                    // endpoint.
                    if (jSONObject.has("token") && optInt == 103000) {
                        // The token is kept in the field and then encrypted by deliverPhoneCode.
                        token = jSONObject.optString("token");
                        deliverPhoneCode(1, token);
                        submitOperatorCheck(optInt, token, 1, 1, requestId, jSONObject.toString());
                        logMsg = "成功";
                    } else if (optInt == 200020) {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100001, "移动取消登录");
                        }
                        submitCancelLogin(optInt, str, 1, 0, requestId, jSONObject.toString());
                        logMsg = "取消登录";
                    } else {
                        if (oneKeyLoginListener != null) {
                            // The listener gets the fixed failure message. logMsg is replaced by the
                            // full JSON only afterwards, for the log.
                            oneKeyLoginListener.getPhoneCode(100500, logMsg);
                        }
                        submitOperatorCheck(optInt, str, 1, 0, requestId, jSONObject.toString());
                        logMsg = jSONObject.toString();
                    }
                    Log.i(logTag, logMsg);
                }
            }
        });
    }

    private void loginCucc() {
        UiConfig uiConfig = new UiConfig();
        uiConfig.setAdapterSystemBar(true);
        uiConfig.setShowLoading(false);
        uiConfig.setStarMessage("正在登陆...");
        uiConfig.setShowProtocolBox(true);
        // loginTimeout is passed unconverted; the listener passed here is where the uiHandler
        // field gets its value.
        UiOauthManager.getInstance(oneKeyContext).openActivity(uiConfig, loginTimeout, new UiOauthListener() {

            @Override
            public void onFailed(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                Log.i("联通获取token==========", "失败");
                if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                    String result = oauthResultMode.getObject().toString();
                    if (oneKeyLoginListener != null) {
                        oneKeyLoginListener.getPhoneCode(100300, result);
                    }
                    submitOperatorCheck(oauthResultMode.getStatus(), oauthResultMode.getMsg(), 2, 0, requestId, result);
                    Log.i("联通获取token===", oauthResultMode.getMsg());
                } else {
                    if (oneKeyLoginListener != null) {
                        oneKeyLoginListener.getPhoneCode(100300, "联通获取token失败");
                    }
                    submitOperatorCheck(1, "联通获取token失败", 2, 0, requestId, "联通获取token失败");
                    Log.i("联通获取token===", "失败");
                }
            }

            @Override
            public void onSuccess(OauthResultMode oauthResultMode, UiHandler uiHandler) {
                JianYanOneKeyLoginManager.this.uiHandler = uiHandler;
                // A null mode or a null payload object is reported as 100300 with a fixed text and
                // posted with resultCode 1.
                if (oauthResultMode != null && oauthResultMode.getObject() != null) {
                    int code = oauthResultMode.getCode();
                    String msg = oauthResultMode.getMsg();
                    int status = oauthResultMode.getStatus();
                    String result = oauthResultMode.getObject().toString();
                    if (code == 0) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The accessCode gets &6 appended, so accessCode abc becomes abc&6;
                            // that string is what deliverPhoneCode encrypts and what the check
                            // submit posts.
                            String str = object.optString("accessCode") + "&6";
                            // Passing 2 makes deliverPhoneCode dismiss and finish the page through
                            // the uiHandler stored above.
                            deliverPhoneCode(2, str);
                            submitOperatorCheck(code, str, 2, 1, requestId, result);
                            Log.i("联通获取token===", "成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100300, result);
                        }
                        submitOperatorCheck(status, msg, 2, 0, requestId, result);
                        Log.i("联通获取token===", result);
                    }
                } else {
                    if (oneKeyLoginListener != null) {
                        oneKeyLoginListener.getPhoneCode(100300, "oauthResultMode为null");
                    }
                    submitOperatorCheck(1, "oauthResultMode为null", 2, 0, requestId, "oauthResultMode为null");
                    Log.i("联通获取token===", "失败");
                }
            }
        });
    }

    private void loginCtcc() {
        // An empty cached time is replaced by the current time so TimeUtil.isValid gets a value;
        // an empty number or accessCode still forces a new pre-login.
        String cache = smsCache.getTime();
        if (StringUtil.isEmpty(cache)) {
            cache = TimeUtil.now();
        }
        String number = smsCache.getNumber();
        if (StringUtil.isEmpty(number)) {
            number = "";
        }
        String accessCode = smsCache.getAccessCode();
        if (StringUtil.isEmpty(accessCode)) {
            accessCode = "";
        }
        // A fresh pre-login runs when the cached time fails TimeUtil.isValid or either cached
        // value is empty, as after any preLoginCtcc failure branch that cleared them.
        if (!TimeUtil.isValid(cache) || StringUtil.isEmpty(number) || StringUtil.isEmpty(accessCode)) {
            Log.i("电信预取号失败或者失效：", "重新调用预取号");
            CtAuth.getInstance().requestPreLogin(new CtSetting(0, 0, preLoginTimeout * 1000), new ResultListener() {

                @Override
                public void onResult(String result) {
                    try {
                        if (!StringUtil.isEmpty(result)) {
                            JSONObject obj = new JSONObject(result);
                            int resultCode = obj.optInt("result");
                            String str = obj.optString("msg");
                            if (resultCode == 0) {
                                JSONObject objData = obj.getJSONObject("data");
                                if (objData != null) {
                                    // These locals shadow the outer ones; the fresh values go
                                    // straight to AuthPageLauncher and are not written to
                                    // smsCache.
                                    String number = objData.optString("number");
                                    String accessCode = objData.optString("accessCode");
                                    expiredTime = objData.optInt("expiredTime");
                                    TimeUtil.format(expiredTime * 1000 - 300500);
                                    if (!StringUtil.isEmpty(number) && !StringUtil.isEmpty(accessCode)) {
                                        Log.i("电信重新预取号成功：", "调起授权页");
                                        // The new pre-login is recorded as operator 3 with status
                                        // 1 before the auth page opens.
                                        submitOperatorPreGet(resultCode, accessCode, 3, 1, preLoginTag, obj.toString());
                                        AuthPageLauncher.launch(appContext, appId, appKey, accessCode, number, publicKey, reqKey, requestId, loginTimeout);
                                    } else {
                                        Log.i("电信重新预取号失败：", obj.toString());
                                        // Failures here go to the login listener with 100801,
                                        // because this pre-login runs inside the login flow.
                                        if (oneKeyLoginListener != null) {
                                            oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                        }
                                        submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                                    }
                                } else {
                                    Log.i("电信重新预取号失败：", obj.toString());
                                    if (oneKeyLoginListener != null) {
                                        oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                    }
                                    submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                                }
                            } else {
                                Log.i("电信重新预取号失败：", obj.toString());
                                if (oneKeyLoginListener != null) {
                                    oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                                }
                                submitOperatorPreGet(resultCode, str, 3, 0, preLoginTag, obj.toString());
                            }
                        } else if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (oneKeyLoginListener != null) {
                            oneKeyLoginListener.getPhoneCode(100801, "电信再次预取号失败");
                        }
                    }
                }
            });
        } else {
            Log.i("电信预取号成功且未失效：", "调起授权页");
            // With a valid cache no network request precedes the auth page, which gets the cached
            // number and accessCode.
            AuthPageLauncher.launch(oneKeyContext, appId, appKey, accessCode, number, publicKey, reqKey, requestId, loginTimeout);
        }
    }

    /**
     * Builds signInput with keys in alphabetical order and appkey last, signs it, and posts the
     * same fields as params, with resultStr as remark. Operator is 1, 2 or 3 for the CMCC, CUCC
     * and CTCC callers, and status is 1 for success and 0 for failure at every call site.
     */
    private void submitOperatorCheck(int resultCode, String message, int operator, int status, String reqId, String resultStr) {
        String timestamp = TimeUtil.now();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String signInput = "appid=" + this.appId + "&message=" + message + "&operator=" + operator + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + resultStr + "&reqId=" + reqId + "&reqKey=" + this.reqKey + "&resultCode=" + resultCode + "&sdkVersion=v1.5.5&status=" + status + "&timestamp=" + timestamp + "&version=" + "v1.2" + "&appkey=" + this.appKey;
        String sign = SignUtil.sign(signInput);
        Map params = null;
        // If appId, appKey or timestamp is empty, params stays null and HttpPoster receives null.
        if (!StringUtil.isEmpty(this.appId) && !StringUtil.isEmpty(this.appKey) && !StringUtil.isEmpty(timestamp)) {
            params = ParamsBuilder.getInstance().build(this.appId, "v1.5.5", osVersion, String.valueOf(operator), timestamp, message, sign, this.reqKey, String.valueOf(resultCode), osName, String.valueOf(status), reqId, resultStr, "v1.2");
        }
        new HttpPoster("https://login-api.example/api/operatorCheckSubmit").post(params, operatorCheckCallback);
    }

    /**
     * Same signing and params as submitOperatorCheck, differing only in endpoint and callback; its
     * callers pass preLoginTag as reqId.
     */
    private void submitOperatorPreGet(int resultCode, String message, int operator, int status, String reqId, String resultStr) {
        String timestamp = TimeUtil.now();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String signInput = "appid=" + this.appId + "&message=" + message + "&operator=" + operator + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + resultStr + "&reqId=" + reqId + "&reqKey=" + this.reqKey + "&resultCode=" + resultCode + "&sdkVersion=v1.5.5&status=" + status + "&timestamp=" + timestamp + "&version=" + "v1.2" + "&appkey=" + this.appKey;
        String sign = SignUtil.sign(signInput);
        Map params = null;
        if (!StringUtil.isEmpty(this.appId) && !StringUtil.isEmpty(this.appKey) && !StringUtil.isEmpty(timestamp)) {
            params = ParamsBuilder.getInstance().build(this.appId, "v1.5.5", osVersion, String.valueOf(operator), timestamp, message, sign, this.reqKey, String.valueOf(resultCode), osName, String.valueOf(status), reqId, resultStr, "v1.2");
        }
        new HttpPoster("https://login-api.example/api/operatorPreGetSubmit").post(params, operatorPreGetCallback);
    }

    /**
     * Same format again, and called only from loginCmcc's 200020 branch.
     */
    private void submitCancelLogin(int resultCode, String message, int operator, int status, String reqId, String resultStr) {
        String timestamp = TimeUtil.now();
        String osName = DeviceInfo.getOsName();
        String osVersion = DeviceInfo.getOsVersion();
        String signInput = "appid=" + this.appId + "&message=" + message + "&operator=" + operator + "&osName=" + osName + "&osVersion=" + osVersion + "&remark=" + resultStr + "&reqId=" + reqId + "&reqKey=" + this.reqKey + "&resultCode=" + resultCode + "&sdkVersion=v1.5.5&status=" + status + "&timestamp=" + timestamp + "&version=" + "v1.2" + "&appkey=" + this.appKey;
        String sign = SignUtil.sign(signInput);
        Map params = null;
        if (!StringUtil.isEmpty(this.appId) && !StringUtil.isEmpty(this.appKey) && !StringUtil.isEmpty(timestamp)) {
            params = ParamsBuilder.getInstance().build(this.appId, "v1.5.5", osVersion, String.valueOf(operator), timestamp, message, sign, this.reqKey, String.valueOf(resultCode), osName, String.valueOf(status), reqId, resultStr, "v1.2");
        }
        new HttpPoster("https://login-api.example/api/cancelLoginSubmit").post(params, cancelLoginCallback);
    }

    /**
     * The encrypted value is token@reqKey under the server-supplied public key. If encryption
     * throws, accessToken stays null. In that case the signed string contains "null" and the accessToken
     * key is left out of the JSON, because putting a null value removes the key.
     */
    private void deliverPhoneCode(int code, String token) {
        String str = token + "@" + this.reqKey;
        String accessToken = null;
        try {
            accessToken = CryptoUtil.encrypt(str, this.publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timestamp = TimeUtil.now();
        String operator = String.valueOf(code);
        // Keys are in alphabetical order with appkey last; the JSON below carries the same fields
        // plus sign but never the appkey.
        String signInput = "accessToken=" + accessToken + "&appid=" + this.appId + "&operator=" + operator + "&reqId=" + this.requestId + "&sdkVersion=v1.5.5&timestamp=" + timestamp + "&version=" + "v1.2" + "&appkey=" + this.appKey;
        String sign = SignUtil.sign(signInput);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("appid", this.appId);
            jSONObject.put("accessToken", accessToken);
            jSONObject.put("operator", operator);
            jSONObject.put("timestamp", timestamp);
            jSONObject.put("sdkVersion", "v1.5.5");
            jSONObject.put("reqId", this.requestId);
            jSONObject.put("version", "v1.2");
            jSONObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String payload = jSONObject.toString();
        // Only the CUCC path passes 2 and depends on uiHandler being set; the CMCC path passes 1
        // and its page was already closed by quitAuthActivity.
        if (code == 2) {
            uiHandler.disMiss();
            uiHandler.finish();
        }
        // Code 200300 delivers the JSON text as msg.
        if (oneKeyLoginListener != null) {
            oneKeyLoginListener.getPhoneCode(200300, payload);
        }
    }

    /**
     * Replaces authnHelper with one bound to appContext on each call; CtAuth init is skipped when
     * the CTCC id or key is empty, while SDKManager is initialized every time. The completion
     * callback is posted 100 ms later on the Looper of the thread running this method.
     */
    private void initSDKs() {
        AuthnHelper.setDebugMode(true);
        authnHelper = AuthnHelper.getInstance(appContext);
        authnHelper.SMSAuthOn(false);
        if (!StringUtil.isEmpty(ctccAppId) && !StringUtil.isEmpty(ctccAppKey)) {
            CtAuth.getInstance().init(appContext, ctccAppId, ctccAppKey, null);
        }
        SDKManager.setDebug(true);
        SDKManager.init(appContext, cuccAppId, cuccAppKey);
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (initSdkListener != null) {
                    initSdkListener.initSDK(100100, "SDK初始化完成", "v1.5.5", sdkVersion, newSdk);
                }
            }
        }, 100);
    }

    /**
     * Stores the request state, then checks the SIM, mobile data and, for the one manufacturer
     * tested, WiFi and data both on; each failed check reports its own code (100501, 100601 or
     * 100401), otherwise startOperatorLogin runs.
     */
    public void getPhoneCode(Context context, String requestId, int timeout, OneKeyLoginListener oneKeyLoginListener) {
        this.oneKeyLoginListener = oneKeyLoginListener;
        this.requestId = requestId;
        this.loginTimeout = timeout;
        this.oneKeyContext = context;
        // String.valueOf of an int is never empty, so only timeout <= 0 swaps in the default of 5.
        if (StringUtil.isEmpty(String.valueOf(loginTimeout)) || timeout <= 0) {
            loginTimeout = 5;
        }
        String manufacturer = Build.MANUFACTURER;
        if (!NetworkUtils.isSimReady(context)) {
            if (this.oneKeyLoginListener != null) {
                this.oneKeyLoginListener.getPhoneCode(100501, "未检测到SIM卡");
            }
        } else if (NetworkUtils.isMobileDataOn(context, null)) {
            if (manufacturer.equals("OPPO")) {
                if (NetworkUtils.isWifiAndMobileDataOn(context)) {
                    if (this.oneKeyLoginListener != null) {
                        this.oneKeyLoginListener.getPhoneCode(100601, "机型OPPO，网络状态：WiFi+数据流量双开");
                    }
                } else {
                    startOperatorLogin();
                }
            } else {
                startOperatorLogin();
            }
        } else if (this.oneKeyLoginListener != null) {
            this.oneKeyLoginListener.getPhoneCode(100401, "请打开数据网络");
        }
        // Rebuilt on every call, whatever the checks above decided, and forwards each code and
        // result to whichever listener is current when OnRequire fires.
        requireHandle = new JianYanRequireHandle(new JianYanOnRequireRefreshCallBack() {
            public void OnRequire(int code, String result) {
                if (JianYanOneKeyLoginManager.this.oneKeyLoginListener != null) {
                    JianYanOneKeyLoginManager.this.oneKeyLoginListener.getPhoneCode(code, result);
                }
            }
        });
    }

    /**
     * Stores context, credentials and listener, then requests the config only when a network is
     * available. The result arrives later through initSdkListener, by way of configCallback and
     * initSDKs.
     */
    public void init(Context context, String appId, String appKey, InitSDKListener initSDKListener) {
        this.appContext = context;
        this.appId = appId;
        this.appKey = appKey;
        this.initSdkListener = initSDKListener;
        Boolean.valueOf(NetworkUtils.isNetworkAvailable(context));
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestConfig(1);
        } else {
            // A null listener is skipped here, as at the other callback sites.
            if (initSdkListener != null) {
                initSdkListener.initSDK(100201, "无网络连接，初始化失败", "", "", false);
            }
        }
    }

    /**
     * Mirrors getPhoneCode for pre-login, with a default timeout of 8 and failure reports that
     * pass an empty time and 0 seconds.
     */
    public void jyLoginPre(Context context, String tag, int timeout, JyLoginPreListener jyLoginPreListener) {
        this.jyLoginPreListener = jyLoginPreListener;
        this.preLoginTag = tag;
        this.preLoginTimeout = timeout;
        this.preLoginContext = context;
        if (StringUtil.isEmpty(String.valueOf(preLoginTimeout)) || timeout <= 0) {
            preLoginTimeout = 8;
        }
        String manufacturer = Build.MANUFACTURER;
        if (!NetworkUtils.isSimReady(preLoginContext)) {
            if (this.jyLoginPreListener != null) {
                this.jyLoginPreListener.loginPre(100501, "", 0, "未检测到SIM卡");
            }
        } else if (NetworkUtils.isMobileDataOn(preLoginContext, null)) {
            if (manufacturer.equals("OPPO")) {
                if (NetworkUtils.isWifiAndMobileDataOn(preLoginContext)) {
                    if (this.jyLoginPreListener != null) {
                        this.jyLoginPreListener.loginPre(100601, "", 0, "机型OPPO，网络状态：WiFi+数据流量双开");
                    }
                } else {
                    dispatchPreLogin();
                }
            } else {
                dispatchPreLogin();
            }
        } else if (this.jyLoginPreListener != null) {
            this.jyLoginPreListener.loginPre(100401, "", 0, "移动网络未开启，请打开数据网络");
        }
    }

    /**
     * Each setter replaces the listener used by later callbacks; init, jyLoginPre and getPhoneCode
     * also overwrite these fields.
     */
    public void setOnJyLoginPreListener(JyLoginPreListener jyLoginPreListener) {
        this.jyLoginPreListener = jyLoginPreListener;
    }

    public void setOnInitSDKListener(InitSDKListener initSDKListener) {
        this.initSdkListener = initSDKListener;
    }

    public void setOnOneKeyLoginListener(OneKeyLoginListener oneKeyLoginListener) {
        this.oneKeyLoginListener = oneKeyLoginListener;
    }


    /**
     * On success tokenValidTime is a TimeUtil.format string, and tokenValidSeconds is 300 for
     * CMCC, 1800000 for CUCC and the server's expiredTime for CTCC.
     */
    public interface JyLoginPreListener {

        public abstract void loginPre(int code, String tokenValidTime, int tokenValidSeconds, String msg);
    }


    /**
     * msg is a readable reason, or with code 200300 the JSON built by deliverPhoneCode.
     */
    public interface OneKeyLoginListener {

        public abstract void getPhoneCode(int code, String msg);
    }


    /**
     * The version arguments are filled only for 100100 and 102104: localSdkVersion is the fixed
     * v1.5.5 and serverSdkVersion comes from the config response. Other codes pass empty strings
     * and false.
     */
    public interface InitSDKListener {

        public abstract void initSDK(int code, String msg, String localSdkVersion, String serverSdkVersion, boolean isNewSdk);
    }
}
