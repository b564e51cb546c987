/*
 * Holds, in one process-wide instance, each vendor channel's push token and its IM certificate id,
 * plus the callback for the IM token result. Tokens start as null and ids start as -1 until the
 * matching setter runs.
 */
package com.privetor.core.push.config;

import com.privetor.core.push.api.ImTokenCallback;

/**
 * @title: PushManager
 * @projectName core
 * @description: 厂商通道的 Token 缓存，和 IM 离线推送的证书 ID（businessId，-1 表示未配置）
 */
public class PushManager {

    /**
     * volatile is what lets getInstance read instance outside the lock: a thread that sees it
     * non-null also sees it fully constructed.
     */
    private static volatile PushManager instance;

    /**
     * Only instance creation is locked. These fields are plain and are read and written without
     * synchronization.
     */
    private long huaweiBusinessId = -1;
    private long xiaomiBusinessId = -1;
    private long oppoBusinessId = -1;
    private long vivoBusinessId = -1;
    private long meizuBusinessId = -1;

    /**
     * Stored for whatever reports the IM token result; nothing in this class calls it.
     */
    private ImTokenCallback tokenCallback;

    /**
     * Each token is null until its setter runs.
     */
    private String huaweiToken;
    private String xiaomiToken;
    private String oppoToken;
    private String vivoToken;
    private String meizuToken;

    public static PushManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (null == instance) {
            synchronized (PushManager.class) {
                if (null == instance) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public long getHuaweiBusinessId() {
        return huaweiBusinessId;
    }

    public void setHuaweiBusinessId(long huaweiBusinessId) {
        this.huaweiBusinessId = huaweiBusinessId;
    }

    public long getXiaomiBusinessId() {
        return xiaomiBusinessId;
    }

    public void setXiaomiBusinessId(long xiaomiBusinessId) {
        this.xiaomiBusinessId = xiaomiBusinessId;
    }

    public long getOppoBusinessId() {
        return oppoBusinessId;
    }

    public void setOppoBusinessId(long oppoBusinessId) {
        this.oppoBusinessId = oppoBusinessId;
    }

    public long getVivoBusinessId() {
        return vivoBusinessId;
    }

    public void setVivoBusinessId(long vivoBusinessId) {
        this.vivoBusinessId = vivoBusinessId;
    }

    public long getMeizuBusinessId() {
        return meizuBusinessId;
    }

    public void setMeizuBusinessId(long meizuBusinessId) {
        this.meizuBusinessId = meizuBusinessId;
    }

    public ImTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    public void setTokenCallback(ImTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public String getHuaweiToken() {
        return huaweiToken;
    }

    public void setHuaweiToken(String huaweiToken) {
        this.huaweiToken = huaweiToken;
    }

    public String getXiaomiToken() {
        return xiaomiToken;
    }

    public void setXiaomiToken(String xiaomiToken) {
        this.xiaomiToken = xiaomiToken;
    }

    public String getOppoToken() {
        return oppoToken;
    }

    public void setOppoToken(String oppoToken) {
        this.oppoToken = oppoToken;
    }

    public String getVivoToken() {
        return vivoToken;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    public String getMeizuToken() {
        return meizuToken;
    }

    public void setMeizuToken(String meizuToken) {
        this.meizuToken = meizuToken;
    }
}
