// Stand-in for China Unicom one-key login's set-up: nothing to set up here.
package com.sdk.base.module.manager;

import android.content.Context;

public class SDKManager {
    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, String appId, String appKey) {
    }
}
