// Stand-in for China Mobile one-key login's token listener. The app implements it in two SDK generations
// (with and without a code argument), so both forms are here; the code form hands on to the plain one.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    default void onGetTokenComplete(int code, JSONObject result) {
        onGetTokenComplete(result);
    }

    default void onGetTokenComplete(JSONObject result) {
    }
}
