/*
 * Sends URL-encoded form posts on a new thread and reports the outcome on the main looper through
 * a ResponseCallback. post builds the form body from the map and writes it over an
 * HttpURLConnection. It reads the whole reply only on status 200, and turns any other status or
 * any exception into an error string. The callback runs after the connection is closed. The only
 * shared state is the static main-thread Handler; the URL is fixed per instance.
 */
package com.ralvevan.jianyansdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form parameters to a URL on a background thread and answers on the main thread.
 */
public class HttpPoster {
    /**
     * Static, so every instance hands its answers to the same main-thread queue, and callbacks may
     * touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;

    public HttpPoster(String url) {
        this.url = url;
    }

    /** A null map posts an empty form. */
    public void post(final Map<String, String> params, final ResponseCallback callback) {
        // Each call starts its own thread and nothing orders calls against each other, so two
        // posts may answer in either order.
        new Thread(() -> {
            String body = null;
            String error = null;
            HttpURLConnection connection = null;
            try {
                StringBuilder form = new StringBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Puts '&' only between pairs: {a=1, b=x y} gives a=1&b=x+y. The pair
                        // order follows the map's iteration order.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // String.valueOf turns a null value into the text "null" instead of
                        // throwing.
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // Both timeouts are 10 s; when either expires, the thrown exception lands in the
                // catch as a failure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                // Only 200 counts as success; any other code, 204 included, is reported as a
                // failure such as "HTTP 204".
                if (code == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Reads in 4 KB chunks until end of stream, so the whole reply is held in
                        // memory before it is decoded as UTF-8.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        body = bytes.toString("UTF-8");
                    }
                } else {
                    error = "HTTP " + code;
                }
            } catch (Exception e) {
                // Covers malformed URLs, timeouts and I/O errors; the failure text is the
                // exception's toString, its class name and message.
                error = e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // body and error are reassigned above, so they are copied into final locals for the
            // main-thread lambda to capture.
            final String result = body;
            final String failure = error;
            MAIN.post(() -> {
                // A null error means success; result can be an empty string when the reply had no
                // body.
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(failure);
                }
            });
        }).start();
    }
}
