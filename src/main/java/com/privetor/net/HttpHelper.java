/*
 * Builds and sends HTTP requests through a fluent RequestBuilder. A path is turned into a full URL
 * against the server root, and params are sent as a form body for POST or as query parameters for
 * GET, with the reply handed to typed or raw callbacks. Builders sent through the private enqueue
 * join a shared set of active calls. A typed reply is delivered only while its builder is still in
 * that set, and cancelByTag or cancelRequest removes it so that late replies are dropped. Typed
 * results are parsed by GsonCallback, and each success or failure is posted to the main thread.
 */
package com.privetor.net;

import android.content.Context;

import com.privetor.activity.ActivityView;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.application.Car300App;
import com.common.crypt.Crypt;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    /**
     * A thread-safe set, because builders are added by callers and removed on OkHttp callback
     * threads while cancelByTag may be iterating it.
     */
    private static final Set<RequestBuilder> activeCalls = new CopyOnWriteArraySet<>();

    private HttpHelper() {

    }

    public static void handleError(ActivityView view) {
        handleErrorMessage(view, null);
    }

    /**
     * 全局统一处理错误的地方
     */
    public static void handleErrorMessage(ActivityView view, String message) {
        // A null view means nothing is shown; a blank message falls back to the fixed disconnected
        // text.
        if (view == null) return;
        view.dismissProgress();
        view.showError(CommonUtils.isBlank(message) ? "似乎已经断开网络连接" : message);
    }

    public static RequestBuilder newRequest(Object tag) {
        return new RequestBuilder(tag);
    }

    public static RequestBuilder with(Object tag) {
        return newRequest(tag);
    }

    public static String buildUrl(String path) {

        return buildUrlWithRoot(path, false);
    }

    public static String buildUrlWithRoot(String path, boolean isCitySubPath) {
        return buildUrlWithParams(path, isCitySubPath, null);
    }

    public static String buildUrlWithParams(String path, boolean isCitySubPath, Map<String, String> extraParams) {
        // Any path that does not start with "http" is relative: with isCitySubPath it goes under
        // server URL + "/", otherwise under server URL + DataLoader.ROOT_PATH, e.g. "car/list"
        // with false becomes getServerUrl() + ROOT_PATH + "car/list".
        if (!path.startsWith("http")) {
            path = (isCitySubPath ? getServerUrl() + "/" : getServerUrl() + DataLoader.ROOT_PATH) + path;
        }
        // Without extra params the string is returned unparsed; with them, HttpUrl.parse must
        // accept the path as an http or https URL.
        if (extraParams == null) {
            return path;
        }
        HttpUrl.Builder sb = HttpUrl.parse(path).newBuilder();

        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            // Null keys and values become empty strings and the rest are trimmed, then encoded as
            // query parameters.
            sb.addQueryParameter(entry.getKey() != null ? entry.getKey().trim() : "",
                    entry.getValue() != null ? entry.getValue().trim() : "");
        }
        return sb.build().toString();
    }

    public static String getServerUrl() {
        return DataLoader.getServerURL();
    }

    public static void cancelByTag(Object tag) {
        if (tag == null) return;
        // Matches are gathered first and cancelled afterwards in a separate loop, since
        // cancelRequest removes entries from activeCalls.
        List<RequestBuilder> cacheList = new CopyOnWriteArrayList<>();
        for (RequestBuilder builder : activeCalls) {
            // Compares the weakly held tag by identity; once the tag object is collected, get
            // returns null and never equals the non-null tag.
            if (tag == builder.tagRef.get()) {
                cacheList.add(builder);
            }
        }
        for (RequestBuilder builder : cacheList) {
            cancelRequest(builder);
        }
    }

    public static void cancelRequest(RequestBuilder builder) {
        // call is null if the builder was never sent; removing the builder from activeCalls is
        // what makes a later onResponse discard the reply.
        if (builder.call != null) {
            builder.call.cancel();
        }
        activeCalls.remove(builder);
    }

    public static boolean isSuccess(ApiResponse response) {
        // Success needs a non-null response with non-null data and either code 1, code 2000 or
        // status true; e.g. code 0 with status true and data present counts as success.
        return (response != null && (response.getCode() == 1
                || response.getCode() == 2000 || response.isStatus()) && response
                .getData() != null);
    }

    public static String signParams(Context context, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        //将List中的属性按照key排序
        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        // Sorting by key makes the signed text independent of insertion order; only the values are
        // joined, keys are left out, and values that isNotEmpty rejects are skipped, e.g. {b:"2",
        // a:"1"} gives "12".
        Collections.sort(list, (a, b) -> a.getKey().compareTo(b.getKey()));
        for (Map.Entry<String, String> pro : list) {
            String key = pro.getValue();
            if (CommonUtils.isNotEmpty(key)) {
                sb.append(key);
            }
        }
        //最终加密
        return Crypt.getEncryptText(context, sb.toString());
    }

    public interface ApiResponse {
        public int getCode();

        public Object getData();

        public boolean isStatus();
    }

    /**
     * Collects URL, host, params, headers, verb and client, then sends them. The tag is held
     * weakly, so a pending builder does not keep its owner alive; call holds the most recently
     * sent call.
     */
    public static class RequestBuilder {
        Call call;
        private OkHttpClient client;
        private String url;
        /**
         * Insertion order becomes the order of form fields and query params; a repeated key keeps
         * its first position but takes the latest value.
         */
        private Map<String, String> params = new LinkedHashMap<>();
        /**
         * Set by relativeToRoot and passed as isCitySubPath, so a relative path goes under server
         * URL + "/" instead of ROOT_PATH.
         */
        private boolean isSub = false;
        private WeakReference<Object> tagRef;
        /**
         * Base URL set with host(); a relative url is put after it as is.
         */
        private String host;
        /**
         * Verb for execute/request/enqueue/callback: POST unless get() was called.
         */
        private boolean usePost = true;
        private final Map<String, String> headers = new LinkedHashMap<>();

        private RequestBuilder(Object tag) {
            this.tagRef = new WeakReference<>(tag);
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Takes a path or a base URL, in either order: an absolute URL given next to a relative
         * path becomes the host.
         */
        public RequestBuilder url(String url) {
            boolean absolute = url != null && url.startsWith("http");
            // url("car/list") followed by an absolute url keeps "car/list" and stores the absolute
            // one as host; the reverse order moves the earlier absolute url into host. Two
            // relative or two absolute calls simply replace url.
            if (absolute && this.url != null && !this.url.startsWith("http")) {
                this.host = url;
            } else if (!absolute && this.url != null && this.url.startsWith("http")) {
                this.host = this.url;
                this.url = url;
            } else {
                this.url = url;
            }
            return this;
        }

        public RequestBuilder buildUrl(String url) {
            return url(url);
        }

        public RequestBuilder path(String path) {
            return url(path);
        }

        public RequestBuilder host(String host) {
            this.host = host;
            return this;
        }

        public RequestBuilder baseUrl(String baseUrl) {
            return host(baseUrl);
        }

        public RequestBuilder param(String key, String value) {
            return addParam(key, value);
        }

        public RequestBuilder params(Map<String, String> params) {
            return addParams(params);
        }

        public RequestBuilder setParams(Map<String, String> params) {
            return addParams(params);
        }

        public RequestBuilder withParams(Map<String, String> params) {
            return addParams(params);
        }

        public RequestBuilder headers(Map<String, String> headers) {
            // Merged into the map; a repeated header name overwrites the earlier value.
            this.headers.putAll(headers);
            return this;
        }

        /**
         * Adds "sign": the values signed as {@link HttpHelper#signParams}.
         */
        public RequestBuilder sign() {
            // Signs only the params present at this moment, so it must come after every other
            // param; the sign entry then joins params itself. The application instance is used as
            // the context.
            return addParam("sign", signParams(Car300App.requireInstance(), params));
        }

        public RequestBuilder get() {
            this.usePost = false;
            return this;
        }

        public RequestBuilder post() {
            this.usePost = true;
            return this;
        }

        public <T> RequestBuilder execute(ResultCallback<T> cb) {
            return usePost ? post(cb) : get(cb);
        }

        public <T> RequestBuilder request(ResultCallback<T> cb) {
            return execute(cb);
        }

        public <T> RequestBuilder enqueue(ResultCallback<T> cb) {
            return execute(cb);
        }

        public <T> RequestBuilder callback(ResultCallback<T> cb) {
            return execute(cb);
        }

        /**
         * Sends the request (POST with a form body, or GET with the params in the URL) and hands
         * the raw reply to cb, e.g. a {@link StringCallback}.
         */
        public RequestBuilder execute(okhttp3.Callback cb) {
            Request request;
            // Chooses the verb like execute(ResultCallback), but the raw callback receives the
            // reply directly and the builder never joins activeCalls, so cancelByTag does not find
            // it.
            if (usePost) {
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are left out of the form, whereas GET turns
                    // them into empty strings.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.add(entry.getKey().trim(), entry.getValue().trim());
                    }
                }
                // The URL is built without params; for POST they travel only in the body.
                request = HttpRequests.buildPostRequest(buildUrlWithRoot(fullUrl(), isSub), builder.build());
            } else {
                request = HttpRequests.buildGetRequest(buildUrlWithParams(fullUrl(), isSub, params), (CacheControl) null);
            }
            call = HttpRequests.newCall(withHeaders(request), client);
            call.enqueue(cb);
            return this;
        }

        public RequestBuilder enqueue(okhttp3.Callback cb) {
            return execute(cb);
        }

        private String fullUrl() {
            // host is put in front only of a relative url, with no separator added: a host ending
            // in "/api" and url "car" give ".../apicar". If host starts with "http", the result
            // then skips the server root.
            return host != null && !url.startsWith("http") ? host + url : url;
        }

        private Request withHeaders(Request request) {
            if (headers.isEmpty()) {
                return request;
            }
            // headers() replaces every header already on the request with the builder's map;
            // Headers.of throws on a null name or value.
            return request.newBuilder().headers(Headers.of(headers)).build();
        }

        public RequestBuilder relativeToRoot() {
            this.isSub = true;
            return this;
        }

        public RequestBuilder addParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public RequestBuilder addParams(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public RequestBuilder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public <T> RequestBuilder post(ResultCallback<T> cb) {
            // Goes through the private enqueue, so unlike execute(okhttp3.Callback) this call is
            // tracked and can be cancelled by tag.
            String path = buildUrlWithRoot(fullUrl(), isSub);
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey().trim(), entry.getValue().trim());
                }
            }
            Call call = HttpRequests.newCall(withHeaders(HttpRequests.buildPostRequest(path, builder.build())), client);
            enqueue(call, cb);
            return this;
        }

        public <T> RequestBuilder get(ResultCallback<T> cb) {
            return getWithCache(null, cb);
        }

        /**
         * cache is passed into the GET request as given; get(cb) passes null.
         */
        public <T> RequestBuilder getWithCache(CacheControl cache, ResultCallback<T> cb) {
            Call call = HttpRequests.newCall(
                    withHeaders(HttpRequests.buildGetRequest(buildUrlWithParams(fullUrl(), isSub, params), cache)),
                    client);
            enqueue(call, cb);
            return this;
        }

        /**
         * Always GET, whatever usePost says, and not tracked in activeCalls; StringCallback does
         * its own thread switching.
         */
        public void getString(StringCallback cb) {
            call = HttpRequests.newCall(
                    withHeaders(HttpRequests.buildGetRequest(buildUrlWithParams(fullUrl(), isSub, params), (CacheControl) null)),
                    client);
            call.enqueue(cb);
        }

        /**
         * Always POST with the same form rules as post(cb), and likewise not tracked in
         * activeCalls.
         */
        public void postString(StringCallback cb) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey().trim(), entry.getValue().trim());
                }
            }
            call = HttpRequests.newCall(
                    withHeaders(HttpRequests.buildPostRequest(buildUrlWithRoot(fullUrl(), isSub), builder.build())),
                    client);
            call.enqueue(cb);
        }

        private <T> void enqueue(final Call call, ResultCallback<T> cb) {
            // Storing the call lets cancelRequest cancel it later.
            this.call = call;
            // onResponse only delivers results for builders present in this set, so the builder
            // joins it before the call starts: a fast reply must not find it missing.
            activeCalls.add(this);
            call.enqueue(new GsonCallback<T>() {
                private ResultCallback<T> callback = cb;

                @Override
                public void onFailure(final Call call, final IOException e) {
                    AsyncTasks.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg;
                            msg = e.getMessage();
                            // Only the two messages GsonCallback creates pass through unchanged;
                            // any other IOException text, such as a timeout, is replaced with the
                            // network message.
                            if (!"Json转换失败".equals(msg) && !"网络开小差了，请检查网络！".equals(msg)) {
                                msg = "网络开小差了，请检查网络！";
                            }
                            callback.onFailed(msg);
                        }
                    });
                    // Removes the builder on failure; the failure callback was already posted and
                    // runs regardless.
                    cancelRequest(RequestBuilder.this);
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    // A reply for a cancelled call or an inactive builder is closed and dropped,
                    // and no callback method runs.
                    if (call.isCanceled() || !activeCalls.contains(RequestBuilder.this)) {
                        response.close();
                        callback = null;
                    } else {
                        // This anonymous GsonCallback<T> resolves its own type to the variable T,
                        // so the concrete type captured by the caller's ResultCallback replaces it
                        // before parsing.
                        type = callback.mType;
                        super.onResponse(call, response);
                    }
                    // Runs on both branches, so each tracked builder leaves activeCalls once its
                    // reply has been handled.
                    cancelRequest(RequestBuilder.this);
                }

                @Override
                public void onSuccess(final T t) {
                    AsyncTasks.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An exception thrown by the caller's onSuccess is passed to the
                                // same callback's onFailed with the exception message, which may
                                // be null.
                                callback.onSuccess(t);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailed(e.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Resolved from the subclass's type argument at construction, so ResultCallback must be
         * subclassed with a concrete type, typically anonymously; a raw subclass throws "Missing
         * type parameter.".
         */
        Type mType;

        protected ResultCallback() {
            mType = GenericTypes.resolveTypeArgument(getClass());
        }

        public abstract void onSuccess(T t) throws Exception;

        /**
         * By default failures are ignored; override to react to them.
         */
        public void onFailed(String msg) {

        }
    }
}
