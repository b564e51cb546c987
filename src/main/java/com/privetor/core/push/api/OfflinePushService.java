/*
 * Declares how vendor-channel push tokens reach IM offline push. Each init method takes one
 * channel's token, setConfig supplies the PushManager with the tokens and certificate ids, and
 * setOfflinePushToken pairs an id with a token.
 */
package com.privetor.core.push.api;

import com.privetor.core.push.config.PushManager;
import com.privetor.core.util.DeviceUtil;

/**
 * @title: OfflinePushService
 * @projectName core
 * @description: IM 离线推送 API：把厂商通道的 Token 交给 IM
 */
public interface OfflinePushService {

    void setConfig(PushManager config);

    void initHuaweiPush(String token);

    void initXiaomiPush(String token);

    void initOppoPush(String token);

    void initVivoPush(String regId);

    void initMeizuPush(String token);

    void setRomType(DeviceUtil.RomType romType);

    void setOfflinePushToken(long businessId, String token);

    boolean hasToken();

    void registerToken();
}
