/*
 * Starts JianYanOneKeyLoginActivity and packs the credentials, the number, the keys and the
 * timeout into its intent as extras.
 */
package com.ralvevan.jianyansdk.utils;

import android.content.Context;
import android.content.Intent;

import com.ralvevan.jianyansdk.activity.JianYanOneKeyLoginActivity;

/**
 * Opens the telecom authorization page with what it reads from its intent.
 */
public class AuthPageLauncher {
    public static void launch(Context context, String appId, String appKey, String accessCode, String number,
                              String publicKey, String reqKey, String reqId, int timeoutSeconds) {
        // timeoutSeconds travels as an int extra named outTime, while the other values travel as
        // strings.
        Intent intent = new Intent(context, JianYanOneKeyLoginActivity.class)
                .putExtra("appid", appId)
                .putExtra("appkey", appKey)
                .putExtra("accessCode", accessCode)
                .putExtra("number", number)
                .putExtra("pubKey", publicKey)
                .putExtra("reqKey", reqKey)
                .putExtra("reqId", reqId)
                .putExtra("outTime", timeoutSeconds)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-activity context such as the
        // application; without it Android can throw.
        context.startActivity(intent);
    }
}
