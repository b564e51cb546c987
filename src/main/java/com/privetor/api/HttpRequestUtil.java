/*
 * Passes JSON calls on to ApiClient and adds a Builder for calls whose body text is wanted as a
 * String, optionally on a client that keeps cookies. The Builder collects path, parameters, method
 * and the cookie choice; execute runs on subscription. It builds the URL under ROOT_PATH, lays the
 * fields over the TYPE_DEFAULT common parameters and sends the call. Cookie calls share one lazily
 * built client and one static map keyed by host. Cookies set by one such call are therefore sent
 * by later ones to that host for as long as the process lives.
 */
package com.privetor.api;

import com.google.gson.JsonObject;
import com.privetor.data.DataLoader;
import com.privetor.net.HttpRequests;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Requests whose replies are handed on as rx Observables: JSON objects, or the plain body text
 * from a {@link Builder}.
 */
public class HttpRequestUtil {

    public static final int TYPE_DEFAULT = ApiClient.TYPE_DEFAULT;
    public static final int TYPE_APP = ApiClient.TYPE_APP;

    /**
     * Cookies the server set, per host, for requests that ask for them.
     */
    private static final Map<String, List<Cookie>> cookies = new HashMap<>();
    /**
     * cookieClient() builds this once on first use and then reuses it; calls that do not ask for
     * cookies never create it.
     */
    private static OkHttpClient cookieClient;

    private HttpRequestUtil() {
    }

    public static Map<String, String> buildParams(int type) {
        return ApiClient.buildParams(type);
    }

    public static Observable<JsonObject> postObservable(boolean flag, int type, String path, Map<String, ?> params) {
        return ApiClient.postJson(flag, type, path, params);
    }

    public static Observable<JsonObject> getObservable(boolean flag, int type, String path, Map<String, ?> params) {
        return ApiClient.getJson(flag, type, path, params);
    }

    /**
     * synchronized so that concurrent first calls build just one client.
     */
    private static synchronized OkHttpClient cookieClient() {
        if (cookieClient == null) {
            // newBuilder starts from the shared client's settings, so this client differs from it
            // only in the cookie jar.
            cookieClient = HttpRequests.getClient().newBuilder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                    // OkHttp may call the jar from several threads, so every read and write of the
                    // map locks on it.
                    synchronized (cookies) {
                        List<Cookie> merged = new ArrayList<>();
                        List<Cookie> old = cookies.get(url.host());
                        if (old != null) {
                            for (Cookie c : old) {
                                boolean replaced = false;
                                for (Cookie n : list) {
                                    // A stored cookie is dropped when the new reply carries one
                                    // with the same name, domain and path. Example: stored a=1 and
                                    // b=2 plus a new a=3 give [b=2, a=3].
                                    if (n.name().equals(c.name()) && n.domain().equals(c.domain()) && n.path().equals(c.path())) {
                                        replaced = true;
                                    }
                                }
                                if (!replaced) {
                                    merged.add(c);
                                }
                            }
                        }
                        merged.addAll(list);
                        // Cookies are keyed by host name only, so they are loaded back just for
                        // requests to that exact host.
                        cookies.put(url.host(), merged);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    synchronized (cookies) {
                        List<Cookie> list = cookies.get(url.host());
                        // The stored list itself is returned; a host with no cookies gets a new
                        // empty list.
                        return list == null ? new ArrayList<>() : list;
                    }
                }
            }).build();
        }
        return cookieClient;
    }

    /**
     * A request on a path under the server's ROOT_PATH, with the common parameters.
     */
    public static class Builder {
        private final String path;
        /**
         * Caller parameters in insertion order; a repeated key keeps its last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private boolean post;
        private boolean useCookies;

        public Builder(String path) {
            this.path = path;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder param(String key, String value) {
            return addParam(key, value);
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder useCookies(boolean useCookies) {
            this.useCookies = useCookies;
            return this;
        }

        public Observable<String> get() {
            return getString();
        }

        /**
         * The body text of the reply; a failed request ends the Observable with an IOException.
         */
        public Observable<String> getString() {
            // fromCallable defers the call, so nothing is sent until subscription and each
            // subscription sends it again.
            return Observable.fromCallable(this::execute);
        }

        private String execute() throws IOException {
            // Example: "user/info" becomes getServerURL() + ROOT_PATH + "user/info". A path
            // starting with "http" is used as it is.
            String url = path.startsWith("http") ? path : DataLoader.getServerURL() + DataLoader.ROOT_PATH + path;
            Map<String, String> all = ApiClient.buildParams(TYPE_DEFAULT);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Caller values replace the common ones. A null value is skipped and so cannot
                // blank a common parameter.
                if (entry.getValue() != null) {
                    all.put(entry.getKey(), entry.getValue());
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
                HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : all.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                request = HttpRequests.buildGetRequest(builder.build().toString(), null);
            }
            // Cookie calls use the shared cookie client. The reply must be 2xx with a body, or an
            // IOException ends the stream.
            try (Response response = HttpRequests.newCall(request, useCookies ? cookieClient() : null).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("网络开小差了，请检查网络！");
                }
                return body.string();
            }
        }
    }
}
