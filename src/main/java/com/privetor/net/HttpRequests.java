package com.privetor.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The shared OkHttpClient and the requests built for it.
 */
public class HttpRequests {

    private static OkHttpClient client;

    private HttpRequests() {
    }

    /**
     * One client for the app: user agent header and session header handling, 30 s timeouts.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static Call newCall(Request request) {
        return newCall(request, null);
    }

    /**
     * A null client means the shared one.
     */
    public static Call newCall(Request request, OkHttpClient okHttpClient) {
        return (okHttpClient == null ? getClient() : okHttpClient).newCall(request);
    }

    public static Request buildGetRequest(String url, CacheControl cache) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (cache != null) {
            builder.cacheControl(cache);
        }
        return builder.build();
    }

    public static Request buildPostRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

    public static Request buildRequest(String url, RequestBody body) {
        return buildPostRequest(url, body);
    }

    /**
     * A file name fit for a multipart header: non-ASCII names are URL-encoded.
     */
    public static String fileNamePart(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }
    }
}
