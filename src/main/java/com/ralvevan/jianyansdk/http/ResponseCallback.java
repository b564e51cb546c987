package com.ralvevan.jianyansdk.http;

/**
 * Answer of an HttpPoster request, delivered on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(String responseMsg);

    void onFailure(String errorMsg);
}
