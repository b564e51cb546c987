// Stand-in for the WeChat open SDK's factory. WeChat pay is not rebuilt: the handle reports a pay-capable API
// level so the app's pay flow runs, but no WeChat takes the request (sendReq answers false), so the order stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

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

            @Override
            public boolean sendReq(PayReq req) {
                return false;
            }
        };
    }
}
