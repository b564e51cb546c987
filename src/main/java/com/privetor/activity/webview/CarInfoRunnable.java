/*
 * Fetches the car's detail by id and posts one message to the screen's handler, which applies it
 * on the main thread. The message is either MSG_CAR_INFO carrying the parsed car, with arg1 set to
 * 1 when needUpdateUI is set, or MSG_ERROR carrying a text.
 */
package com.privetor.activity.webview;

import com.privetor.data.CarBaseInfo;
import com.privetor.data.DataLoader;
import com.privetor.util.JsonUtils;

import org.json.JSONObject;

/**
 * Loads the car again (e.g. after the user logged in). With needUpdateUI the title and the action
 * buttons follow the new data; otherwise only the screen's car is replaced.
 */
class CarInfoRunnable implements Runnable {
    private final CarBasicInfoActivity activity;
    private final String carId;
    private final boolean needUpdateUI;

    CarInfoRunnable(CarBasicInfoActivity activity, String carId, boolean needUpdateUI) {
        this.activity = activity;
        this.carId = carId;
        this.needUpdateUI = needUpdateUI;
    }

    @Override
    public void run() {
        // The request path is app/CarDetail/getInfo/ followed by the id, and result.msg is kept as
        // the error text if the request itself fails.
        DataLoader.HTTPResult result = DataLoader.getInstance(activity)
                .getBaseResult("app/CarDetail/getInfo/" + carId, null, false);
        String message = result.msg;
        if (result.success) {
            JSONObject reply = null;
            try {
                // A body that is not JSON leaves reply null, which ends on the error path below.
                reply = new JSONObject(result.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The car is the JSON under the "success" key; a reply without that key gives null.
            CarBaseInfo info = reply != null && reply.has("success")
                    ? JsonUtils.fromJson(reply.optString("success"), CarBaseInfo.class) : null;
            if (info != null) {
                activity.handler.obtainMessage(CarDetailHandler.MSG_CAR_INFO, needUpdateUI ? 1 : 0, 0, info).sendToTarget();
                return;
            }
            // If the request succeeded but held no car, the server's "failed" text replaces the
            // transport message; optString gives "" when the key is missing.
            message = reply != null ? reply.optString("failed") : "";
        }
        // An empty text falls back to the generic network message, so the toast is never blank.
        activity.handler.obtainMessage(CarDetailHandler.MSG_ERROR,
                message.isEmpty() ? "网络开小差了，请检查网络！" : message).sendToTarget();
    }
}
