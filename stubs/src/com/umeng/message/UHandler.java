// Stand-in for Umeng push's message handler type (what PushAgent's message and click handlers are).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage message);
}
