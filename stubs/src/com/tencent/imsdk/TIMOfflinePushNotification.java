// Stand-in for Tencent IM's offline-push notification.
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
    private final String content;
    private final byte[] ext;

    public TIMOfflinePushNotification(String content, byte[] ext) {
        this.content = content;
        this.ext = ext;
    }

    public String getContent() {
        return content;
    }

    public byte[] getExt() {
        return ext;
    }
}
