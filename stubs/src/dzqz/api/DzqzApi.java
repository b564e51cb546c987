// Stand-in for the e-seal contract API: no signing service here, so each request is answered "not signed" to the
// page's listener (the WebView's activity, when it is an OnDoListener), on the main thread.
package dzqz.api;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import szxx.sdk.api.OnDoListener;

public class DzqzApi {
    private static final DzqzApi instance = new DzqzApi();

    public static DzqzApi instance() {
        return instance;
    }

    public void contracGeneration(String request, WebView view) {
        if (view == null || !(view.getContext() instanceof OnDoListener)) return;
        final OnDoListener listener = (OnDoListener) view.getContext();
        final Map<String, Object> result = new HashMap<>();
        result.put("code", "-1");
        result.put("msg", "signing service not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.doListener(result);
            }
        });
    }
}
