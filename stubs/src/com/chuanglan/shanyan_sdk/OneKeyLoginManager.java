// Stand-in for ShanYan one-key login: not available here, so init, number pre-fetch and the auth page all
// answer "not available" to their listeners (on the main thread) and the app takes its SMS-code login.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private static final int NOT_AVAILABLE = 1023;
    private static final String NOT_AVAILABLE_MSG = "{\"innerDesc\":\"one-key login is not available on this device\"}";
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    /**
     * The appId is ignored. The listener always gets the not-available code on the main thread, on
     * a later loop turn, never during this call.
     */
    public void init(Context context, String appId, final InitListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
            }
        });
    }

    public void setOnClickPrivacyListener(OnClickPrivacyListener listener) {
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    /**
     * Only the open listener is told. The login listener is never called and no auth page is
     * shown.
     */
    public void openLoginAuth(boolean finishOnLogin, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                openListener.getOpenLoginAuthStatus(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
            }
        });
    }

    public void finishAuthActivity() {
    }

    public void removeAllListener() {
    }

    public void unregisterOnClickPrivacyListener() {
    }
}
