// Stand-in for HeyTap (OPPO) push's PushManager: no vendor push here; registering answers a local registration id.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        String registerId = UUID.nameUUIDFromBytes(("heytap-push:" + context.getPackageName()).getBytes()).toString().replace("-", "");
        if (callback != null) callback.onRegister(0, registerId);
    }
}
