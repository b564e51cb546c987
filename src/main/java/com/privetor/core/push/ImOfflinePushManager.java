/*
 * Registers a phone maker's push token with the Tencent IM SDK, which is reached only through
 * reflection by class and method name. setConfig must run first: it switches on IM offline push
 * and stores the PushManager that supplies the per-vendor business IDs. Each init*Push method
 * calls checkConfig, which throws until then. setRomType chooses the vendor that hasToken and
 * registerToken act on. registerToken reads that vendor's cached token from the PushManager
 * singleton and hands it, with the business ID, to setOfflinePushToken. The SDK reports the result
 * to a dynamic proxy, which updates the static tokenSet flag and forwards to the configured or
 * default ImTokenCallback.
 */
package com.privetor.core.push;

import android.content.Context;
import android.text.TextUtils;

import com.privetor.core.push.api.ImTokenCallback;
import com.privetor.core.push.api.OfflinePushService;
import com.privetor.core.push.config.PushManager;
import com.privetor.core.util.DeviceUtil;
import com.privetor.core.util.Logger;
import com.vivo.push.PushClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * @title: ImOfflinePushManager
 * @projectName core
 */
public class ImOfflinePushManager implements OfflinePushService {

    /**
     * Built lazily by double-checked locking in getInstance; volatile so a thread never sees a
     * half-built instance.
     */
    private static volatile ImOfflinePushManager instance;
    /**
     * Static and shared by every instance: set true on onSuccess, false on onError, on a
     * reflection failure in setOfflinePushToken, and in clearTokens.
     */
    private static boolean tokenSet = false;
    /**
     * Kept exactly as the first getInstance caller passed it; its class loader builds the callback
     * proxy and the Vivo branch of hasToken reads the registration ID through it.
     */
    private Context context;
    /**
     * Null until setConfig; checkConfig and resolveTokenCallback both dereference it.
     */
    private PushManager tokenStore;

    /**
     * Null until setRomType; hasToken and registerToken switch on it, and a Java switch on a null
     * enum throws NullPointerException.
     */
    private DeviceUtil.RomType romType;

    private ImOfflinePushManager(Context context) {
        this.context = context;
    }

    /**
     * Only the context from the very first call is stored; later calls return the same instance
     * and ignore their argument.
     */
    public static ImOfflinePushManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ImOfflinePushManager.class) {
                if (null == instance) {
                    instance = new ImOfflinePushManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void setConfig(PushManager config) {

        //开启
        try {
            // Creates TIMOfflinePushSettings, calls setEnabled(true) on it, then passes it to the
            // TIMManager singleton. A missing class or method ends in the catch, which only logs.
            Class offlinePushSettings = Class.forName("com.tencent.imsdk.TIMOfflinePushSettings");
            Object settings = offlinePushSettings.newInstance();
            Method method = offlinePushSettings.getDeclaredMethod("setEnabled", boolean.class);
            method.invoke(settings,true);

            //将离线推送配置设置给 TIMManager
            Class tIMlass = Class.forName("com.tencent.imsdk.TIMManager");
            Object timObject = tIMlass.getMethod("getInstance").invoke(null);
            Method setMethod = tIMlass.getDeclaredMethod("setOfflinePushSettings",offlinePushSettings);
            setMethod.invoke(timObject,settings);
        } catch (Exception e) {
            Logger.error("开启IM离线推送异常  ");
        }
        // Assigned after the try whatever its outcome, so the init methods pass checkConfig even
        // when enabling IM push failed.
        this.tokenStore = config;
    }

    @Override
    public void initHuaweiPush(String token) {
        //检查配置
        checkConfig();

        // A value of -1 means no business ID is configured; the method logs and returns without
        // calling the SDK and leaves tokenSet as it was.
        long businessId = tokenStore.getHuaweiBusinessId();
        if (businessId == (-1)) {
            Logger.error("IM 未配置证书，无法进行初始化");
            return;
        }

        setOfflinePushToken(businessId, token);
    }

    @Override
    public void initXiaomiPush(String token) {
        //检查配置
        checkConfig();

        // Same -1 rule as the Huawei path, using the Xiaomi business ID.
        long businessId = tokenStore.getXiaomiBusinessId();
        if (businessId == (-1)) {
            Logger.error("IM 未配置证书，无法进行初始化");
            return;
        }
        Logger.info("初始化小米IM离线推送" + token);
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void initOppoPush(String token) {
        //检查配置
        checkConfig();

        // Same -1 rule, using the OPPO business ID.
        long businessId = tokenStore.getOppoBusinessId();
        if (businessId == (-1)) {
            Logger.error("IM 未配置证书，无法进行初始化");
            return;
        }
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void initVivoPush(String regId) {
        //检查配置
        checkConfig();
        // For Vivo the value passed along is the registration ID read by hasToken or
        // registerToken.
        long businessId = tokenStore.getVivoBusinessId();
        if (businessId == (-1)) {
            Logger.error("IM未配置证书，无法进行初始化");
            return;
        }
        setOfflinePushToken(businessId, regId);
    }

    @Override
    public void initMeizuPush(String token) {
        //检查配置
        checkConfig();
        // Same -1 rule, using the Meizu business ID.
        long businessId = tokenStore.getMeizuBusinessId();
        if (businessId == (-1)) {
            Logger.error("IM未配置证书，无法进行初始化");
            return;
        }
        setOfflinePushToken(businessId, token);
    }

    @Override
    public void setRomType(DeviceUtil.RomType romType) {
        this.romType = romType;
    }

    @Override
    public void setOfflinePushToken(long businessId, String token) {

        try {
            // Builds TIMOfflinePushToken through its (long, String) constructor, so the business
            // ID and token must already be resolved.
            Class pushTokenClass = Class.forName("com.tencent.imsdk.TIMOfflinePushToken");

            Object offlinePushToken = pushTokenClass.getConstructor(long.class, String.class).newInstance(businessId, token);

            Class timClass = Class.forName("com.tencent.imsdk.TIMManager");
            Object timObject = timClass.getMethod("getInstance").invoke(null);

            Class callbackClass = Class.forName("com.tencent.imsdk.TIMCallBack");
            // getMethod finds only a public method taking exactly (TIMOfflinePushToken,
            // TIMCallBack).
            Method setMethod = timClass.getMethod("setOfflinePushToken", pushTokenClass, callbackClass);

            // The proxy implements TIMCallBack with TimCallbackHandler, so the SDK's onSuccess or
            // onError call arrives in that handler's invoke.
            setMethod.invoke(timObject, offlinePushToken, Proxy.newProxyInstance(context.getClassLoader(), new Class[]{callbackClass}, new TimCallbackHandler()));

        } catch (Exception e) {
            // On this path the callback is never called; only the log records the failure.
            tokenSet = false;
            Logger.error("IM添加设备异常  setTIMOfflinePush error " + e.getMessage());
        }
    }

    /**
     * When the stored config has no callback, a new DefaultTokenCallback is returned on each call,
     * so the result is still logged.
     */
    private ImTokenCallback resolveTokenCallback() {

        if (tokenStore.getTokenCallback() == null) {
            return new DefaultTokenCallback();
        }

        return tokenStore.getTokenCallback();
    }

    @Override
    public boolean hasToken() {
        // Each vendor case overwrites this value. OTHER returns true before the final check
        // without reading any token.
        String token = "";
        switch (romType) {
            case HUAWEI:
                token = PushManager.getInstance().getHuaweiToken();
                break;
            case XIAOMI:
                token = PushManager.getInstance().getXiaomiToken();
                break;
            case OPPO:
                token = PushManager.getInstance().getOppoToken();
                break;
            case VIVO:
                // For Vivo, when the cached token is empty, the value from PushClient is read and cached
                // in PushManager. Later calls then use the cache.
                if(TextUtils.isEmpty(PushManager.getInstance().getVivoToken())){
                    // If the registration ID is still empty, that empty value is cached, and the
                    // next call reads PushClient again.
                    token = PushClient.getInstance(context).getRegId();
                    PushManager.getInstance().setVivoToken(token);
                }else {
                    token = PushManager.getInstance().getVivoToken();
                }
                break;
            case MEIZU:
                token = PushManager.getInstance().getMeizuToken();
                break;
            case OTHER:
                return  true;
        }
        // Both null and "" count as no token.
        return !TextUtils.isEmpty(token);
    }

    @Override
    public void registerToken() {
        // Each vendor token is passed on exactly as cached, empty or null included; OTHER makes no
        // call at all.
        switch (romType) {
            case HUAWEI:
                initHuaweiPush(PushManager.getInstance().getHuaweiToken());
                break;
            case XIAOMI:
                initXiaomiPush(PushManager.getInstance().getXiaomiToken());
                break;
            case OPPO:
                initOppoPush(PushManager.getInstance().getOppoToken());
                break;
            case VIVO:
                initVivoPush(PushManager.getInstance().getVivoToken());
                break;
            case MEIZU:
                initMeizuPush(PushManager.getInstance().getMeizuToken());
                break;
            case OTHER:
                //不支持
                break;
        }
    }

    //检查是否找了config 没有调用setConfig 不让执行
    private void checkConfig() {
        // Thrown when setConfig has not run on this instance.
        if (tokenStore == null) {
            throw new IllegalArgumentException("需要先配置证书参数，才可以进行IM离线推送相关初始化");
        }
    }

    /**
     * Clears all five cached vendor tokens and tokenSet. It leaves tokenStore and romType
     * untouched and makes no SDK call.
     */
    public void clearTokens() {
        PushManager.getInstance().setMeizuToken((String) null);
        PushManager.getInstance().setHuaweiToken(null);
        PushManager.getInstance().setXiaomiToken(null);
        PushManager.getInstance().setVivoToken(null);
        PushManager.getInstance().setOppoToken(null);
        tokenSet = false;
    }

    /**
     * An inner class, so it can reach resolveTokenCallback and tokenStore on the outer instance.
     * Calls are told apart only by method name, and any other name returns null with no effect.
     */
    class TimCallbackHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            String methodName = method.getName();
            // Resolved on every invocation, so the callback currently on the config is the one
            // used.
            ImTokenCallback callback = resolveTokenCallback();

            if (methodName.equals("onSuccess")) {
                tokenSet = true;
                callback.onSuccess();
            } else if (methodName.equals("onError")) {
                tokenSet = false;
                // With fewer than two arguments tokenSet is still cleared, but the listener is not
                // told.
                if (args == null || args.length < 2) {
                    return null;
                }

                try {
                    // The code goes through the argument's string form: an Integer 6014 becomes
                    // "6014" and then 6014. A non-numeric value throws, and the empty catch
                    // swallows that and also anything thrown by callback.onError.
                    int code = Integer.valueOf(args[0] + "");
                    String message = String.valueOf(args[1]);
                    callback.onError(code, message);
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    /**
     * The fallback callback only writes both outcomes to the log.
     */
    class DefaultTokenCallback implements ImTokenCallback {

        @Override
        public void onSuccess() {
            Logger.info(" IM 添加厂商Token成功");
        }

        @Override
        public void onError(int code, String desc) {
            Logger.error("IM添加厂商Token 失败 code =  " + code + "  desc =  " + desc);
        }
    }
}
