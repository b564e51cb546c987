// Stand-in for the legacy WeChat SDK's factory: the handle reports a pay-capable API level; WeChat pay itself is not rebuilt.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private static final int PAY_SUPPORTED_API = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return PAY_SUPPORTED_API;
            }
        };
    }
}
