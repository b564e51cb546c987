// Stand-in for Tencent IM's user configuration with the message extension's revoke listener.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    private TIMMessageRevokedListener messageRevokedListener;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        setGroupEventListener(config.getGroupEventListener());
        setUserStatusListener(config.getUserStatusListener());
        setConnectionListener(config.getConnectionListener());
        setRefreshListener(config.getRefreshListener());
    }

    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener listener) {
        // Stored but never read, so no revoke reaches it.
        messageRevokedListener = listener;
        return this;
    }
}
