// Stand-in for vivo push: no vendor push here; the device's registration id is a local token made from the app's package.
package com.vivo.push;

import android.content.Context;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final String regId;

    private PushClient(Context context) {
        regId = UUID.nameUUIDFromBytes(("vivo-push:" + context.getPackageName()).getBytes()).toString().replace("-", "");
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    public String getRegId() {
        return regId;
    }
}
