/*
 * Wraps the Umeng PushAgent behind the PushClient interface. The singleton keeps the application
 * context and one PushAgent. applyConfig copies PushConfig display and handler settings onto the
 * agent, skipping fields left at -1, null or empty. enableRomChannels registers at most one
 * phone-maker channel, the one equal to the romType set earlier through setRomType, and only in
 * the main process. Most other methods pass straight through to PushAgent or its TagManager. For
 * OPPO, a notification channel is made on Android 8.0 and later before the SDK registrar runs.
 */
package com.privetor.core.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.privetor.core.push.api.PushClient;
import com.privetor.core.push.config.PushConfig;
import com.privetor.core.push.handler.MessageHandlerAdapter;
import com.privetor.core.push.handler.NotificationClickAdapter;
import com.privetor.core.push.handler.PushChannelRegistrar;
import com.privetor.core.util.DeviceUtil;
import com.privetor.core.util.Logger;
import com.privetor.core.util.ProcessUtil;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.tag.TagManager;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * @title: UmengPushManager
 * @projectName core
 */
public class UmengPushManager implements PushClient {

    private static volatile UmengPushManager instance;
    /**
     * Holds the application context. registerHuawei receives it cast to Application.
     */
    private Context context;
    /**
     * Obtained from the context passed to the constructor, not from the stored application
     * context.
     */
    private PushAgent pushAgent;
    /**
     * Null until setRomType; with null, no equality check in enableRomChannels matches, so no
     * channel is registered.
     */
    private DeviceUtil.RomType romType;

    private UmengPushManager(Context context) {
        this.context = context.getApplicationContext();
        pushAgent = PushAgent.getInstance(context);
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored.
     */
    public static UmengPushManager getInstance(Context context) {
        if (null == instance) {
            synchronized (UmengPushManager.class) {
                if (null == instance) {
                    instance = new UmengPushManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void setRomType(DeviceUtil.RomType romType) {
        this.romType = romType;
    }

    /**
     * Synchronized so two configs cannot interleave their settings on the shared agent. Fields
     * holding -1 leave the agent's current value alone: a muteDurationSeconds of -1 is skipped,
     * while 60 is applied.
     */
    @Override
    public synchronized void applyConfig(PushConfig config) {

        // These two, and pushCheck at the end, are applied every time with no sentinel check.
        pushAgent.setNotificaitonOnForeground(config.notificationOnForeground);
        pushAgent.setDisplayNotificationNumber(config.displayNotificationNumber);

        //禁用
        if (-1 != config.muteDurationSeconds) {
            pushAgent.setMuteDurationSeconds(config.muteDurationSeconds);
        }

        //进程消息
        if (config.messageListener != null) {
            // A null listener leaves whatever handler the agent already had in place rather than
            // clearing it.
            pushAgent.setMessageHandler(new MessageHandlerAdapter(config.messageListener));
        }

        //通知点击
        if (config.notificationClickListener != null) {
            pushAgent.setNotificationClickHandler(new NotificationClickAdapter(config.notificationClickListener));
        }

        if (-1 != config.notificationPlayLights) {
            pushAgent.setNotificationPlayLights(config.notificationPlayLights);
        }
        if (-1 != config.notificationPlaySound) {
            pushAgent.setNotificationPlaySound(config.notificationPlaySound);
        }
        if (-1 != config.notificationPlayVibrate) {
            pushAgent.setNotificationPlayVibrate(config.notificationPlayVibrate);
        }
        // An empty or null package name leaves the agent's resource package unchanged.
        if (!TextUtils.isEmpty(config.resourcePackageName)) {
            pushAgent.setResourcePackageName(config.resourcePackageName);
        }

        pushAgent.setPushCheck(config.pushCheck);
    }


    @Override
    public void enableRomChannels(PushConfig config) {
        //仅在主进程中执行
        if (!ProcessUtil.isMainProcess(context)) {
            return;
        }

        //增加华为
        if (config.huaweiEnabled && romType == DeviceUtil.RomType.HUAWEI) {
            // Relies on the stored context being the Application instance.
            registerHuawei((Application) context);
            Logger.info("启用华为推送");
        }
        //增加小米
        if (config.xiaomiEnabled && romType == DeviceUtil.RomType.XIAOMI) {
            registerXiaomi(context, config.xiaomiAppId, config.xiaomiAppKey);
            Logger.info("启用小米推送");
        }
        //增加魅族
        if (config.meizuEnabled && romType == DeviceUtil.RomType.MEIZU) {
            // Arguments go in registerMeizu's own order: key first, then ID.
            registerMeizu(context, config.meizuAppKey, config.meizuAppId);
            Logger.info("启用魅族推送");
        }
        //增加vivo
        if (config.vivoEnabled && romType == DeviceUtil.RomType.VIVO) {
            registerVivo(context);
            Logger.info("启用Vivo推送");
        }
        //增加OPPO
        if (config.oppoEnabled && romType == DeviceUtil.RomType.OPPO) {
            // The three channel values feed ensureNotificationChannel; key and secret go to the
            // registrar.
            registerOppo(context, config.oppoAppKey, config.oppoAppSecret, config.oppoChannelId, config.oppoChannelName, config.oppoChannelDescription);
            Logger.info("启用oppo推送");
        }
    }

    @Override
    public void onAppStart() {
        pushAgent.onAppStart();
    }

    @Override
    public void register(IUmengRegisterCallback callback) {
        pushAgent.register(callback);
    }

    @Override
    public void addAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        pushAgent.addAlias(alias, aliasType, callback);
    }

    @Override
    public void setAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        pushAgent.setAlias(alias, aliasType, callback);
    }

    @Override
    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        pushAgent.deleteAlias(alias, aliasType, callback);
    }

    @Override
    public void getTags2(TagManager.TagListCallBack callback) {
        // The three tag methods forward to the agent's TagManager and report only through the
        // given callbacks.
        pushAgent.getTagManager().getTags(callback);
    }

    @Override
    public void addTags2(TagManager.TCallBack callBack, String... tags) {
        pushAgent.getTagManager().addTags(callBack, tags);
    }

    @Override
    public void deleteTags2(TagManager.TCallBack callBack, String... tags) {
        pushAgent.getTagManager().deleteTags(callBack, tags);
    }

    @Override
    public void enablePush(IUmengCallback callback) {
        pushAgent.enable(callback);
    }

    @Override
    public void disablePush(IUmengCallback callback) {
        pushAgent.disable(callback);
    }

    @Override
    public void setPlaySound(int sound) {
        // The three setters change the agent directly and override any value applyConfig set
        // earlier.
        pushAgent.setNotificationPlaySound(sound);
    }

    @Override
    public void setPlayLights(int lights) {
        pushAgent.setNotificationPlayLights(lights);
    }

    @Override
    public void setPlayVibrate(int vibrate) {
        pushAgent.setNotificationPlayVibrate(vibrate);
    }

    @Override
    public void registerXiaomi(Context context, String appId, String appKey) {
        MiPushRegistar.register(context, appId, appKey);
    }

    @Override
    public void registerHuawei(Application application) {
        HuaWeiRegister.register(application);
    }

    @Override
    public void registerOppo(Context context, String appKey, String appSecret, String channelId, String channelName, String channelDescription) {// Create an OPPO channel.
        // The channel is created before OPPO registration, so it already exists when the SDK
        // starts.
        ensureNotificationChannel(context, channelId, channelName, channelDescription);
        // Register with the OPPO push SDK
        PushChannelRegistrar.register(context,appKey,appSecret);

    }
    /**
     * Does nothing below Android 8.0. If a channel with this ID already exists it is left as is,
     * so a changed name or description is never applied.
     */
    public void ensureNotificationChannel(Context context, String oppoChannelId, String oppoChannelName, String oppoChannelDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel =
                    notificationManager.getNotificationChannel(oppoChannelId);

            if (null == notificationChannel) {
                notificationChannel =
                        new NotificationChannel(oppoChannelId, oppoChannelName, NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.enableLights(true);

                notificationChannel.setDescription(oppoChannelDescription);

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public void registerVivo(Context context) {
        VivoRegister.register(context);
    }

    @Override
    public void registerMeizu(Context context, String appKey, String appId) {
        MeizuRegister.register(context, appKey, appId);
    }
}
