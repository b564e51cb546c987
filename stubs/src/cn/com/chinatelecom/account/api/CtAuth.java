// Stand-in for China Telecom one-key login: not available here, so pre-login and login answer a failure
// result (on the main thread) and the app goes on to its SMS-code login. init keeps the app context.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private static final String NOT_AVAILABLE = "{\"result\":-1,\"msg\":\"one-key login is not available on this device\"}";
    public static Context mContext;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        mContext = context.getApplicationContext();
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        answerNotAvailable(listener);
    }

    public void requestLogin(String accessCode, CtSetting setting, ResultListener listener) {
        answerNotAvailable(listener);
    }

    private static void answerNotAvailable(final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(NOT_AVAILABLE);
            }
        });
    }
}
