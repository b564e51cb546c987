package com.privetor.activity.webview;

import com.google.gson.JsonObject;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CarBaseInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.JsonUtils;

/**
 * Reads the reply of app/CarDetail/getInfo/{id}: the car under "success", or the reason under
 * "failed" (a car no longer listed). Closes the loading dialog it was given either way.
 */
class CarDetailCallback extends HttpHelper.ResultCallback<JsonObject> {
    private final CarBasicInfoActivity activity;
    private final LoadingDialog loadingDialog;

    CarDetailCallback(CarBasicInfoActivity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onSuccess(JsonObject reply) {
        CarBaseInfo info = reply != null && reply.has("success")
                ? JsonUtils.fromJson(reply.get("success").toString(), CarBaseInfo.class) : null;
        if (info == null) {
            onFailed(reply != null && reply.has("failed") ? reply.get("failed").getAsString() : null);
            return;
        }
        loadingDialog.dismiss();
        activity.handler.obtainMessage(CarDetailHandler.MSG_CAR_INFO, 1, 0, info).sendToTarget();
    }

    @Override
    public void onFailed(String msg) {
        loadingDialog.dismiss();
        activity.loadFailed = true;
        activity.handler.obtainMessage(CarDetailHandler.MSG_ERROR,
                msg == null ? "网络开小差了，请检查网络！" : msg).sendToTarget();
    }
}
