package com.privetor.core.push.handler;

import android.content.Context;

import com.heytap.mcssdk.PushManager;
import com.privetor.core.push.NoopOppoPushCallback;

/**
 * Registers the device with the OPPO (HeyTap) push channel.
 */
public class PushChannelRegistrar {

    public static void register(Context context, String appKey, String appSecret) {
        PushManager.getInstance().register(context, appKey, appSecret, new NoopOppoPushCallback());
    }
}
