// Stand-in for Zhuge analytics: not rebuilt here, so events are kept nowhere.
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final ZhugeSDK instance = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void flush(Context context) {
    }

    public void track(Context context, String event) {
    }

    public void track(Context context, String event, JSONObject properties) {
    }
}
