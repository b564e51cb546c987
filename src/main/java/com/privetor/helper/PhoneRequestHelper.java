package com.privetor.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.privetor.util.CommonUtils;

/**
 * Gets a seller in touch for a car: dials the car's number, or opens the car's page at its source
 * when it has no number. The callback hears the number dialled, or the failure.
 */
public class PhoneRequestHelper {

    public interface PhoneCallback {
        void onLoading();

        /**
         * The number dialled; empty when only the source page could be opened.
         */
        void onPhoneResult(String phone);

        /**
         * The number that could not be dialled; empty when there was none.
         */
        void onFailure(String phone);
    }

    private final Activity activity;
    private final PhoneCallback callback;

    public PhoneRequestHelper(Activity activity, PhoneCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * A number such as "400-1234,567" is dialled with the extension after a pause.
     */
    public void requestPhone(String tel, String carId, String url, String carSource) {
        if (callback != null) {
            callback.onLoading();
        }
        if (CommonUtils.isNotEmpty(tel)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(tel.trim()))));
                if (callback != null) {
                    callback.onPhoneResult(tel);
                }
            } catch (ActivityNotFoundException e) {
                if (callback != null) {
                    callback.onFailure(tel);
                }
            }
            return;
        }
        if (CommonUtils.isNotEmpty(url)) {
            CommonUtils.openLink(url, activity, carSource, false);
            if (callback != null) {
                callback.onPhoneResult("");
            }
        } else if (callback != null) {
            callback.onFailure("");
        }
    }
}
