package com.privetor.api;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.data.AdCountInfo;
import com.privetor.data.DataLoader;
import com.privetor.net.HttpHelper;
import com.privetor.net.HttpRequests;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.AdCountUploader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Calls to the ad server (DataLoader.getOnlyTheADServerURL()): ad fetch, monitor reports and the
 * ad counters. These carry their own parameter set and the browser user agent.
 */
public class HttpRequestUtil4SpecialUse {

    public static final String CUSTOMER_NAME = "privetor";
    public static final String SPACE_ID = "1";
    /**
     * The ad reply's code on success (the envelope's code 1).
     */
    public static final String SUCCESS_CODE = "1";
    public static final String LINK_TYPE_IMPR_URL = "1";
    public static final String LINK_TYPE_CLICK_URL = "2";
    public static final int TYPE_1 = ApiClient.TYPE_APP;
    public static final int AD_PARAM_TYPE = TYPE_1;
    /**
     * Path prefixes on the ad server; the host is read from DataLoader at each call.
     */
    public static final String AD_BASE_URL = "";
    public static final String MONITOR_BASE_URL = "";

    private static String userAgent;

    private HttpRequestUtil4SpecialUse() {
    }

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * The sign of an ad request: the values sorted by key, with a timestamp.
     */
    public static Map<String, String> buildParams(Map<String, String> params) {
        Map<String, String> sign = new HashMap<>();
        Map<String, String> all = new HashMap<>(params);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        all.put("ts", ts);
        sign.put("ts", ts);
        sign.put("sign", HttpHelper.signParams(Car300App.requireInstance(), all));
        return sign;
    }

    public static Map<String, String> signParams(Map<String, String> params) {
        return buildParams(params);
    }

    /**
     * The map with the common parameters of the given type added.
     */
    public static HashMap<String, String> addParams(Map<String, String> params, int type) {
        HashMap<String, String> all = new HashMap<>(ApiClient.buildParams(type));
        all.putAll(params);
        return all;
    }

    public static Observable<JsonObject> request(String base, String path, Map<String, ?> params) {
        return requestByUrl(base, path, params);
    }

    /**
     * GET on the ad server, or on the given URL if it is absolute (monitor links from an ad).
     */
    public static Observable<JsonObject> requestByUrl(final String base, final String url, final Map<String, ?> params) {
        return Observable.fromCallable(() -> new JsonParser().parse(get(base, url, params)).getAsJsonObject());
    }

    private static String get(String base, String url, Map<String, ?> params) throws IOException {
        String full = url.startsWith("http") ? url : DataLoader.getOnlyTheADServerURL() + base + url;
        HttpUrl.Builder builder = HttpUrl.get(full).newBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(builder.build());
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try (Response response = HttpRequests.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("网络开小差了，请检查网络！");
            }
            return body.string();
        }
    }

    /**
     * Queues one ad counter report (api/advertise/counter).
     */
    public static void sendAdCounter(Context context, String trackId, String action, String adType, String adPage) {
        AdCountUploader.INSTANCE.init((Application) context.getApplicationContext());
        AdCountUploader.INSTANCE.enqueue(new AdCountInfo(trackId, action, adType, adPage));
    }
}
