/*
 * Declares a push facade built on the Umeng message API. It covers applying a PushConfig,
 * registering the device, managing aliases and tags, switching push on or off, setting
 * notification sound, lights and vibration, and registering each vendor channel.
 */
package com.privetor.core.push.api;

import android.app.Application;
import android.content.Context;

import com.privetor.core.push.config.PushConfig;
import com.privetor.core.util.DeviceUtil;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.UTrack;
import com.umeng.message.tag.TagManager;

/**
 * @title: PushClient
 * @projectName core
 * @description: 推送框架API
 */
public interface PushClient {

    void setRomType(DeviceUtil.RomType romType);

    void applyConfig(PushConfig config);

    /**
     * Registers the vendor channel of the current ROM, when the config enables it.
     */
    void enableRomChannels(PushConfig config);

    void onAppStart();

    void register(IUmengRegisterCallback callback);

    void addAlias(String alias, String aliasType, UTrack.ICallBack callback);

    void setAlias(String alias, String aliasType, UTrack.ICallBack callback);

    void deleteAlias(String alias, String aliasType, UTrack.ICallBack callback);

    void getTags2(TagManager.TagListCallBack callback);

    void addTags2(TagManager.TCallBack callBack, String... tags);

    void deleteTags2(TagManager.TCallBack callBack, String... tags);

    void enablePush(IUmengCallback callback);

    void disablePush(IUmengCallback callback);

    void setPlaySound(int sound);

    void setPlayLights(int lights);

    void setPlayVibrate(int vibrate);

    /**
     * These vendor registrations take the credentials held in PushConfig; enableRomChannels uses
     * the one for the current ROM.
     */
    void registerXiaomi(Context context, String appId, String appKey);

    void registerHuawei(Application application);

    void registerOppo(Context context, String appKey, String appSecret, String channelId, String channelName, String channelDescription);

    void registerVivo(Context context);

    /**
     * appKey comes before appId here, the reverse of the order in registerXiaomi.
     */
    void registerMeizu(Context context, String appKey, String appId);
}
