/*
 * Passes statistics calls one to one to the static methods of Umeng MobclickAgent and UMConfigure;
 * the singleton keeps no state of its own. applySettings copies the three StatsConfig fields in
 * order: page collection mode, then exception capture, then process events.
 */
package com.privetor.core.stats;

import android.content.Context;

import com.privetor.core.stats.api.StatsApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * @title: UmengStatsManager
 * @projectName core
 * @description: 友盟的统计
 */
public class UmengStatsManager implements StatsApi {

    /**
     * Created lazily in getInstance; with no instance fields, any instance behaves the same.
     */
    private static UmengStatsManager instance;

    private UmengStatsManager() {
    }

    public static UmengStatsManager getInstance() {
        if (null == instance) {
            synchronized (UmengStatsManager.class) {
                if (null == instance) {
                    instance = new UmengStatsManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void applySettings(StatsConfig statsConfig) {
        // A null config returns at once, leaving the SDK's current settings in effect.
        if(null == statsConfig){
            return;
        }
        setPageCollectionMode(statsConfig.pageMode);
        setCatchUncaughtExceptions(statsConfig.catchUncaughtExceptions);
        setProcessEvent(statsConfig.processEvent);
    }

    @Override
    public void setProcessEvent(boolean processEvent) {
        UMConfigure.setProcessEvent(processEvent);
    }

    @Override
    public void setPageCollectionMode(MobclickAgent.PageMode pageMode) {
        MobclickAgent.setPageCollectionMode(pageMode);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onProfileSignIn(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    @Override
    public void onProfileSignInWithProvider(String provider, String uid) {
        // The provider goes first, as required by the two-argument onProfileSignIn.
        MobclickAgent.onProfileSignIn(provider, uid);
    }

    @Override
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onEventObject(Context context, String eventId, Map object) {
        // The event map is passed on unchanged, keyed by eventId.
        MobclickAgent.onEventObject(context, eventId, object);
    }

    @Override
    public void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions);
    }

    @Override
    public void reportError(Context context, String errorCause) {
        MobclickAgent.reportError(context, errorCause);
    }

    @Override
    public void reportThrowable(Context context, Throwable e) {
        // Uses the Throwable overload of reportError, unlike reportError above, which sends a
        // plain string.
        MobclickAgent.reportError(context,e);
    }

    @Override
    public void onKillProcess(Context context) {
        // Forwards the process-exit notice to the SDK.
        MobclickAgent.onKillProcess(context);
    }
}
