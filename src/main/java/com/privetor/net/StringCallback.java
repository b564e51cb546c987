/*
 * An OkHttp callback that reads a successful reply as text and hands it to onSuccess on the main
 * thread. A non-2xx status, a read error or a transport failure calls onError on the main thread
 * with the fixed network message. Subclasses implement onSuccess and may override onError, which
 * by default only logs.
 */
package com.privetor.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback implements Callback {

    final private void runOnUiThread(String errorMsg) {
        AsyncTasks.runOnMainThread(() -> {
            try {
                onError(errorMsg);
            } catch (Exception e) {
                // 错误回调中的异常直接忽略
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            try {
                // The body is read fully on OkHttp's thread before posting, so onSuccess does no
                // network I/O; a missing body gives "".
                String result = body == null ? "" : body.string();
                AsyncTasks.runOnMainThread(() -> {
                    try {
                        onSuccess(result);
                    } catch (Exception e) {
                        // An exception thrown by onSuccess is only printed and does not lead to
                        // onError.
                        e.printStackTrace();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread("网络开小差了，请检查网络！");
            }
        } else {
            Log.w("StringCallBack", "onFailure: " + response.message());
            // The body is not read on this path, so it is closed here to release the connection.
            response.close();
            runOnUiThread("网络开小差了，请检查网络！");
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        runOnUiThread("网络开小差了，请检查网络！");
    }

    public abstract void onSuccess(String result);

    public void onError(String errorMsg) {
        Log.w("StringCallBack", "onFailure: " + errorMsg);
    }
}
