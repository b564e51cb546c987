/*
 * Adapts the Umeng notification-click handler to the app's ClickListener, passing each clicked
 * message straight through.
 */
package com.privetor.core.push.handler;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Hands a click on a push notification to the app's ClickListener.
 */
public class NotificationClickAdapter extends UmengNotificationClickHandler {
    private final ClickListener listener;

    public NotificationClickAdapter(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Context context, UMessage message) {
        // The base handleMessage is not called, so only the listener decides what a click does.
        listener.onNotificationClick(context, message);
    }

    public interface ClickListener {
        void onNotificationClick(Context context, UMessage message);
    }
}
