// Stand-in for China Unicom one-key login's pre-fetch callback.
package com.sdk.base.api;

public interface CallBack {
    void onFailed(int code, int status, String msg);

    void onSuccess(int code, String msg, int status, Object response, String seq);
}
