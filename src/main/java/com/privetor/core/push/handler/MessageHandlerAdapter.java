/*
 * Adapts the Umeng message handler to the app's MessageListener, passing each delivered message
 * straight through.
 */
package com.privetor.core.push.handler;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Hands every message the push channel delivers to the app's MessageListener.
 */
public class MessageHandlerAdapter extends UmengMessageHandler {
    private final MessageListener listener;

    public MessageHandlerAdapter(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Context context, UMessage message) {
        // The base handleMessage is not called, so the listener alone decides what happens to the
        // message.
        listener.onMessage(context, message);
    }

    public interface MessageListener {
        void onMessage(Context context, UMessage message);
    }
}
