/*
 * Turns an OkHttp reply into an object of the subclass's type argument, resolved once in the
 * constructor, and sends every outcome to either onSuccess or onFailure. Failures carry one of two
 * fixed messages, which the caller in HttpHelper matches by text.
 */
package com.privetor.net;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

abstract class GsonCallback<T> implements Callback {

    Type type;

    public GsonCallback() {
        type = GenericTypes.resolveTypeArgument(getClass());
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            try {
                // A missing body is parsed as empty text; a parse error, or an exception thrown
                // from onSuccess, is reported as the JSON failure message.
                String content = body == null ? "" : body.string();
                com.google.gson.Gson gson = new com.google.gson.Gson();
                onSuccess(gson.fromJson(content, type));
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(call, new IOException("Json转换失败"));
            }

        } else {
            // The body is not read on this path, so it is closed here to release the connection.
            response.close();
            onFailure(call, new IOException("网络开小差了，请检查网络！"));
        }
    }

    public abstract void onSuccess(T t);
}
