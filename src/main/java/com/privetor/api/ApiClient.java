/*
 * Builds request URLs from a host type and a path, lays the caller's values over a common
 * parameter set, and sends the call with OkHttp on the subscribing thread. Gson then parses the
 * body into a JsonObject, JsonArray or JsonElement. Every request method ends in element(), which
 * wraps the whole call in Observable.fromCallable, so nothing is sent until subscription. The int
 * type does two jobs: it picks the extra parameters in buildParams, and with TYPE_USER it picks
 * the ad server as root. The many constants are aliases for a few shared values.
 */
package com.privetor.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privetor.data.DataLoader;
import com.privetor.net.HttpRequests;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.common.crypt.Crypt;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Requests to the app's servers as rx Observables, the common parameters and the hosts.
 * <p>
 * A type picks the parameter set and the host. Every host is built from DataLoader's base URLs,
 * so pointing DataLoader at another server moves every request made here.
 * flag=true puts the path under DataLoader.ROOT_PATH, flag=false under the host root.
 */
public class ApiClient {

    /**
     * These are parameter-set types for buildParams. TYPE_USER and TYPE_APP add the user id and
     * TYPE_LOCATION adds city and province; the rest add nothing beyond commonParams.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_TOPIC = 3;
    public static final int TYPE_LOCATION = 4;
    public static final int TYPE_COMMON = 5;
    /**
     * These alias the types above and hold the same values, so each one picks the same parameter
     * set as its target.
     */
    public static final int DEFAULT_TYPE = TYPE_DEFAULT;
    public static final int DEFAULT_CONFIG = TYPE_DEFAULT;
    public static final int SIGN_TYPE = TYPE_APP;
    public static final int signType = TYPE_APP;
    public static final int API_KEY = TYPE_APP;

    /** Hosts whose paths follow ROOT_PATH ("/api/v289/"). */
    public static final int DEFAULT_HOST = 10;
    /**
     * These are below BASE_URL (20), so getHost ends their URL with ROOT_PATH. Since none equals
     * TYPE_USER, rootOf gives them getServerURL().
     */
    public static final int MAIN_HOST = 11;
    public static final int HOST_MAIN = MAIN_HOST;
    public static final int HOST_DEFAULT = DEFAULT_HOST;
    public static final int HOST_AUTH = DEFAULT_HOST;
    public static final int HOST_DELETE = DEFAULT_HOST;
    public static final int HOST_EDIT = DEFAULT_HOST;
    public static final int HOST_BUSINESS = DEFAULT_HOST;
    public static final int HOST_CONFIG = DEFAULT_HOST;
    public static final int COMMON_HOST = DEFAULT_HOST;
    public static final int SELL_CAR_SERVER = DEFAULT_HOST;
    public static final int DEFAULT_ENV = DEFAULT_HOST;
    public static final int HOST = DEFAULT_HOST;
    public static final int baseUrl = DEFAULT_HOST;
    /** Hosts whose paths start at the host root ("api/lib/...", "api/inception/...", "app/..."). */
    public static final int BASE_URL = 20;
    /**
     * From 20 up, getHost ends the URL with "/" only; getHost(API_HOST) is getServerURL() + "/".
     */
    public static final int API_HOST = 21;
    public static final int HOST_API = API_HOST;
    public static final int LIB_HOST = API_HOST;
    public static final int INCEPTION_HOST = API_HOST;
    public static final int EVALUATE_HOST = API_HOST;
    public static final int APP_HOST = API_HOST;

    private static final String CACHE_PREFS = "api_cache";

    private ApiClient() {
    }

    private static Context context() {
        return Car300App.requireInstance();
    }

    /**
     * The parameters every request carries: the same set DataLoader.doPost adds.
     */
    public static Map<String, String> commonParams() {
        Context context = context();
        // LinkedHashMap keeps insertion order, so form fields and query parameters go out in the
        // order they are put here.
        Map<String, String> params = new LinkedHashMap<>();
        String tel = UserInfoHelper.getUsername();
        // tel is left out, not sent empty, when no user name is stored.
        if (CommonUtils.isNotEmpty(tel)) {
            params.put("tel", tel);
        }
        String deviceId = CommonUtils.getAppInfoByType(2, context);
        params.put("device_id", deviceId);
        params.put("app_channel", CommonUtils.getChannelId(context));
        params.put("version", "3.5.6");
        params.put("api_version", "2.8.9");
        params.put("app_version", CommonUtils.getVersionName(context));
        params.put("platform", "android");
        params.put("app_type", "android");
        params.put("prd_version", "337");
        // The value is in seconds. The same ts is sent and folded into device_crypt_sign, so both
        // must come from this one reading.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("ts", timestamp);
        params.put("device_crypt_sign", Crypt.getEncryptText(context, "device_id" + deviceId + "ts" + timestamp));
        return params;
    }

    /**
     * The common parameters; the user and location types add the user id and the chosen city.
     */
    public static Map<String, String> buildParams(int type) {
        // commonParams returns a new map on each call, so adding to it here touches no shared
        // state.
        Map<String, String> params = commonParams();
        // TYPE_APP gets user_id too, not only TYPE_USER.
        if (type == TYPE_USER || type == TYPE_APP) {
            params.put("user_id", UserInfoHelper.getUserId());
        }
        if (type == TYPE_LOCATION) {
            DataLoader loader = DataLoader.getInstance(context());
            params.put("city_name", loader.getInitCity());
            params.put("prov_name", loader.getInitProv());
        }
        return params;
    }

    public static Map<String, String> headers(int type) {
        return buildParams(type);
    }

    /**
     * The base URL of a host type, ending with "/" or ROOT_PATH, so a relative path can follow.
     */
    public static String getHost(int type) {
        // Example: getHost(TYPE_USER) is the ad server URL + ROOT_PATH, because 2 is below 20.
        // getHost(BASE_URL) is getServerURL() + "/".
        return rootOf(type) + (isRootHost(type) ? "/" : DataLoader.ROOT_PATH);
    }

    public static String getBaseUrl(int type) {
        return getHost(type);
    }

    public static String getUrl(int type) {
        return getHost(type);
    }

    public static String create(int type) {
        return getHost(type);
    }

    private static boolean isRootHost(int type) {
        return type >= BASE_URL;
    }

    private static String rootOf(int type) {
        // Only TYPE_USER switches to the ad server. Every other value, the host constants
        // included, uses the main server.
        return type == TYPE_USER ? DataLoader.getOnlyTheADServerURL() : DataLoader.getServerURL();
    }

    static String buildUrl(boolean flag, int type, String path) {
        // An absolute URL passes through unchanged, whatever flag and type are.
        if (path.startsWith("http")) {
            return path;
        }
        // Example: flag true, TYPE_DEFAULT and "car/list" give getServerURL() + ROOT_PATH +
        // "car/list". With flag false the result is getServerURL() + "/car/list".
        return rootOf(type) + (flag ? DataLoader.ROOT_PATH : "/") + path;
    }

    /**
     * Sends the request on the calling thread and returns the body. Caller values win over the
     * common parameters.
     */
    static String execute(boolean post, String url, Map<String, ?> params, int type) throws IOException {
        // Common parameters go in first and caller entries are put over them, so a caller's ts
        // replaces the common one. Entries with a null key or value are skipped, and other values
        // are sent as their String.valueOf text.
        Map<String, String> all = buildParams(type);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    all.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        Request request;
        if (post) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            request = HttpRequests.buildPostRequest(url, body.build());
        } else {
            // HttpUrl.get throws IllegalArgumentException for a URL that is not http or https.
            // Inside fromCallable that reaches the subscriber as an error.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            request = HttpRequests.buildGetRequest(builder.build().toString(), null);
        }
        // try-with-resources closes the response, so string() reads the whole body before it
        // returns. A non-2xx status or a missing body becomes an IOException.
        try (Response response = HttpRequests.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("网络开小差了，请检查网络！");
            }
            return body.string();
        }
    }

    private static Observable<JsonElement> element(final boolean post, final String url,
                                                   final Map<String, ?> params, final int type) {
        // Parse errors and network errors both end the stream through onError. Each subscription
        // sends the request again.
        return Observable.fromCallable(() -> new JsonParser().parse(execute(post, url, params, type)));
    }

    private static Observable<JsonObject> object(boolean post, String url, Map<String, ?> params, int type) {
        // getAsJsonObject throws IllegalStateException when the reply is an array or a primitive.
        return element(post, url, params, type).map(JsonElement::getAsJsonObject);
    }

    public static Observable<JsonObject> getJson(boolean flag, int type, String path, Map<String, ?> params) {
        return object(false, buildUrl(flag, type, path), params, type);
    }

    public static Observable<JsonObject> postJson(boolean flag, int type, String path, Map<String, ?> params) {
        return object(true, buildUrl(flag, type, path), params, type);
    }

    public static Observable<JsonObject> post(boolean flag, int type, String path, Map<String, ?> params) {
        return postJson(flag, type, path, params);
    }

    public static Observable<JsonObject> request(boolean flag, int type, String path, Map<String, ?> params) {
        return postJson(flag, type, path, params);
    }

    public static Observable<JsonObject> get(boolean flag, int type, String path, Map<String, ?> params) {
        return getJson(flag, type, path, params);
    }

    public static Observable<JsonObject> requestObject(boolean flag, int type, String path, Map<String, ?> params) {
        return postJson(flag, type, path, params);
    }

    public static Observable<JsonArray> requestArray(boolean flag, int type, String path, Map<String, ?> params) {
        // This is always a POST, unlike getJsonElement.
        return element(true, buildUrl(flag, type, path), params, type).map(JsonElement::getAsJsonArray);
    }

    /**
     * Push and message calls go to the open (ad) server.
     */
    public static Observable<JsonObject> postAdJson(boolean flag, int type, String path, Map<String, ?> params) {
        // Unlike buildUrl, this uses the ad server as root whatever the type is; the type still
        // picks the parameter set.
        String url = path.startsWith("http") ? path
                : DataLoader.getOnlyTheADServerURL() + (flag ? DataLoader.ROOT_PATH : "/") + path;
        return object(true, url, params, type);
    }

    public static Observable<JsonElement> getJsonElement(boolean flag, int type, String path, Map<String, ?> params) {
        return element(false, buildUrl(flag, type, path), params, type);
    }

    public static Observable<JsonElement> loadJsonElement(boolean flag, int type, String path, Map<String, ?> params) {
        return getJsonElement(flag, type, path, params);
    }

    public static Observable<JsonElement> postJsonElement(boolean flag, int type, String path, Map<String, ?> params) {
        return element(true, buildUrl(flag, type, path), params, type);
    }

    /**
     * Keeps the last reply of a request, to show while offline.
     */
    public static void cacheJsonObject(String key, JsonObject json) {
        // A null json stores null, which SharedPreferences treats as removing the key. apply()
        // writes in the background.
        context().getSharedPreferences(CACHE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, json == null ? null : json.toString()).apply();
    }
}
