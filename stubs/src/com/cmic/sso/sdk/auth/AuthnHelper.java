// Stand-in for China Mobile one-key login: not available here, so every pre-fetch and login answers a failure
// code to the listener (on the main thread) and the app goes on to its SMS-code login.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static final int NOT_AVAILABLE = 200010;
    private static final AuthnHelper instance = new AuthnHelper();

    public static AuthnHelper getInstance(Context context) {
        return instance;
    }

    public static void setDebugMode(boolean debug) {
    }

    public void SMSAuthOn(boolean on) {
    }

    public void setOverTime(long millis) {
    }

    public void getPhoneInfo(String appId, String appKey, int timeoutMillis, TokenListener listener) {
        answerNotAvailable(listener);
    }

    public void getTokenExp(String appId, String appKey, String loginType, TokenListener listener) {
        answerNotAvailable(listener);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answerNotAvailable(listener);
    }

    public void quitAuthActivity() {
    }

    private static void answerNotAvailable(final TokenListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", NOT_AVAILABLE);
            result.put("desc", "one-key login is not available on this device");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(NOT_AVAILABLE, result);
            }
        });
    }
}
