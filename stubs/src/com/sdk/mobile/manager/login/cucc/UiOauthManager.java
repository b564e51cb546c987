// Stand-in for China Unicom one-key login: not available here, so pre-fetch and login answer failure (on the
// main thread) and the app goes on to its SMS-code login.
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sdk.base.api.CallBack;
import com.sdk.base.api.UiOauthListener;
import com.sdk.base.framework.bean.OauthResultMode;
import com.sdk.mobile.handler.UiHandler;
import com.sdk.mobile.manager.login.UiConfig;

public class UiOauthManager {
    private static final UiOauthManager instance = new UiOauthManager();
    private static final String NOT_AVAILABLE = "one-key login is not available on this device";

    public static UiOauthManager getInstance(Context context) {
        return instance;
    }

    public void login(int timeout, final CallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailed(1, 1, NOT_AVAILABLE);
            }
        });
    }

    public void openActivity(UiConfig config, int timeout, final UiOauthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new OauthResultMode(1, NOT_AVAILABLE, 1, null), new UiHandler());
            }
        });
    }
}
