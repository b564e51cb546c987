// Stand-in for Umeng push's base message handler; the stand-in push delivers no messages, so nothing calls it by itself.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler implements UHandler {
    @Override
    public void handleMessage(Context context, UMessage message) {
    }
}
