package com.privetor.core.push.api;

/**
 * @title: ImTokenCallback
 * @projectName core
 * @description: IM 添加厂商离线推送 Token 的结果
 */
public interface ImTokenCallback {

    void onSuccess();

    void onError(int code, String desc);
}
