// Stand-in for Tencent IM's vendor push token (certificate id + token).
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    private final long businessId;
    private final String token;

    public TIMOfflinePushToken(long businessId, String token) {
        this.businessId = businessId;
        this.token = token;
    }
}
