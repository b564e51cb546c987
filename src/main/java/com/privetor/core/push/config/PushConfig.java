/*
 * Holds the settings a PushClient applies: notification behaviour, optional message and click
 * listeners, and each vendor channel's enable flag with its credentials. A field left at -1 or
 * null means the matching setting is not changed.
 */
package com.privetor.core.push.config;

import com.privetor.core.push.handler.MessageHandlerAdapter;
import com.privetor.core.push.handler.NotificationClickAdapter;

/**
 * @title: PushConfig
 * @projectName core
 */
public class PushConfig {
    /**
     * 应用在前台时是否显示通知
     */
    public boolean notificationOnForeground = true;

    /**
     * 通知栏最多显示的条数
     */
    public int displayNotificationNumber;

    /**
     * 免打扰秒数，-1 表示不修改
     */
    public int muteDurationSeconds = -1;

    /**
     * 自定义消息监听，为空不设置
     */
    public MessageHandlerAdapter.MessageListener messageListener;

    /**
     * 通知点击监听，为空不设置
     */
    public NotificationClickAdapter.ClickListener notificationClickListener;

    /**
     * 呼吸灯、声音、振动，-1 表示不修改
     */
    public int notificationPlayLights = -1;
    public int notificationPlaySound = -1;
    public int notificationPlayVibrate = -1;

    /**
     * 资源包名，为空不修改
     */
    public String resourcePackageName;

    public boolean pushCheck;

    /**
     * enableRomChannels registers the current ROM's channel only when that channel's flag is set.
     */
    public boolean huaweiEnabled;

    public boolean xiaomiEnabled;
    public String xiaomiAppId;
    public String xiaomiAppKey;

    public boolean meizuEnabled;
    /**
     * These fields match registerMeizu's appKey and appId parameters.
     */
    public String meizuAppKey;
    public String meizuAppId;

    public boolean vivoEnabled;

    /**
     * These five fields match registerOppo's parameters after the context, in the same order.
     */
    public boolean oppoEnabled;
    public String oppoAppKey;
    public String oppoAppSecret;
    public String oppoChannelId;
    public String oppoChannelName;
    public String oppoChannelDescription;
}
