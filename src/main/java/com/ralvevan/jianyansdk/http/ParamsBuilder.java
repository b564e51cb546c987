/*
 * Packs the arguments of the SDK's two server requests into maps keyed by the server's field
 * names, for HttpPoster to send. The one shared instance holds no state, so getInstance can be
 * used from any thread. Each build call returns a new mutable map, and null arguments are stored
 * as null values.
 */
package com.ralvevan.jianyansdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters of the SDK's server calls, under the names used in their signatures.
 */
public class ParamsBuilder {
    /**
     * Created eagerly when the class loads; there is no other instance.
     */
    private static final ParamsBuilder INSTANCE = new ParamsBuilder();

    public static ParamsBuilder getInstance() {
        return INSTANCE;
    }

    /** Parameters of the config request. */
    public Map<String, String> build(String appId, int isResult, String timestamp, String sdkVersion, String sign, String version) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        // isResult goes out as decimal text, so 1 becomes "1".
        params.put("isResult", String.valueOf(isResult));
        params.put("timestamp", timestamp);
        params.put("sdkVersion", sdkVersion);
        params.put("sign", sign);
        params.put("version", version);
        return params;
    }

    /** Parameters of the log submissions (number check, pre-get, cancel). */
    public Map<String, String> build(String appId, String sdkVersion, String osVersion, String operator, String timestamp,
                                     String message, String sign, String reqKey, String resultCode, String osName,
                                     String status, String reqId, String remark, String version) {
        // HashMap keeps no insertion order, so the posted form lists these fields in no fixed
        // order. The sign value is taken as given and is not computed from this map.
        Map<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("sdkVersion", sdkVersion);
        params.put("osVersion", osVersion);
        params.put("operator", operator);
        params.put("timestamp", timestamp);
        params.put("message", message);
        params.put("sign", sign);
        params.put("reqKey", reqKey);
        params.put("resultCode", resultCode);
        params.put("osName", osName);
        params.put("status", status);
        params.put("reqId", reqId);
        params.put("remark", remark);
        params.put("version", version);
        return params;
    }
}
