// Stand-in for Umeng push's base notification-click handler; the stand-in push posts no notifications by itself.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler implements UHandler {
    @Override
    public void handleMessage(Context context, UMessage message) {
    }
}
