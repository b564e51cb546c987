// Stand-in for Umeng push's PushAgent: no push service here; it registers with a local device token, keeps
// aliases and tags in memory and delivers no messages by itself; it keeps the handler the SDK hands a click on
// its own notification to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final String deviceToken;
    private final TagManager tagManager = new TagManager();
    private UHandler clickHandler;

    private PushAgent(Context context) {
        // A name-based UUID of the package name without dashes, so every install of the app gets
        // the same token, unlike Umeng, which issues one per device.
        deviceToken = UUID.nameUUIDFromBytes(("umeng-push:" + context.getPackageName()).getBytes()).toString().replace("-", "");
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getRegistrationId() {
        return deviceToken;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) callback.onSuccess(deviceToken);
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public void onAppStart() {
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callback) {
        UTrack.setAlias(alias, type);
        if (callback != null) callback.onMessage(true, "");
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        UTrack.addAlias(alias, type);
        if (callback != null) callback.onMessage(true, "");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean removed = UTrack.deleteAlias(alias, type);
        if (callback != null) callback.onMessage(removed, removed ? "" : "alias not set");
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * The handler is dropped, so no custom message handler is ever called.
     */
    public void setMessageHandler(UHandler handler) {
    }

    public void setNotificationClickHandler(UHandler handler) {
        clickHandler = handler;
    }

    public UHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMuteDurationSeconds(int seconds) {
    }

    public void setNotificationPlayLights(int mode) {
    }

    public void setNotificationPlaySound(int mode) {
    }

    public void setNotificationPlayVibrate(int mode) {
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setPushCheck(boolean check) {
    }
}
