package com.privetor.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;

/**
 * The "baseJavascript" bridge for pages shown in a plain activity: the page can close the screen,
 * show a toast, read the app's info and open a link in a new web screen, as JsBridge offers them.
 */
public class BaseJavascriptInterface {
    private Activity activity;

    public BaseJavascriptInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.finish();
    }

    @JavascriptInterface
    public void toast(final String msg) {
        activity.runOnUiThread(() -> ToastUtils.showShortToast(activity, msg));
    }

    @JavascriptInterface
    public String getAppInfo(String appInfoType) {
        String info = "";
        switch (appInfoType) {
            case "APP_VERSION":
                info = CommonUtils.getVersionName(activity);
                break;
            case "APP_CHANNEL":
                info = CommonUtils.getChannelId(activity);
                break;
            case "APP_TYPE":
                info = "android";
                break;
            case "DEVICE_ID":
                info = CommonUtils.getAppInfoByType(2, activity);
                break;
        }
        return info;
    }

    @JavascriptInterface
    public void openNew(String url) {
        Intent intent = new Intent(activity, com.ralrevel.toc.module.webview.SimpleWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
