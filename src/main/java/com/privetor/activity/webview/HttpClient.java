package com.privetor.activity.webview;

import com.privetor.net.HttpHelper;

/**
 * GET requests of the car-basic-info screen. Replies reach the callback on the main thread, read
 * as the callback's type.
 */
public class HttpClient {

    /**
     * The address of a path on the app's server, e.g. "/app/CarDetail/getInfo/" gives
     * server + "/app/CarDetail/getInfo/".
     */
    public static String buildUrl(String path) {
        return HttpHelper.getServerUrl() + path;
    }

    public <T> void get(String url, HttpHelper.ResultCallback<T> callback) {
        HttpHelper.newRequest(this).url(url).get(callback);
    }
}
