package com.privetor.core.stats.api;

import android.content.Context;

import com.privetor.core.stats.StatsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * @title: StatsApi
 * @projectName core
 * @description: 统计框架API
 */
public interface StatsApi {

    /**
     * Applies a whole StatsConfig in one call: page mode, uncaught-exception capture and the
     * process-event flag. The setters below can also change each of these one at a time. In
     * UmengStatsManager a null config is ignored, so the current settings stay in place rather
     * than falling back to StatsConfig defaults.
     */
    void applySettings(StatsConfig statsConfig);

    /**
     * 设置无友盟相关API
     *
     * @param processEvent
     */
    void setProcessEvent(boolean processEvent);

    /**
     * 设置页面收集模式与Activity自动走打点或者手动控制
     *
     * @param pageMode
     */
    void setPageCollectionMode(MobclickAgent.PageMode pageMode);

    /**
     * 自定义登录统计
     * @param uid
     */
    void onProfileSignIn(String uid);

    /**
     * 自定义登录完成是统计
     * @param provider
     * @param uid
     */
    void onProfileSignInWithProvider(String provider, String uid);

    /**
     * 退出登录时统计
     */
    void onProfileSignOff();

    /**
     * 封装Activity 生命周期
     *
     * @param context
     */
    void onResume(Context context);

    /**
     * 页面统计
     *
     * @param pageName
     */
    void onPageStart(String pageName);

    /**
     * 手动取消统计
     *
     * @param pageName
     */
    void onPageEnd(String pageName);

    /**
     * Activity 生命周期
     *
     * @param context
     */
    void onPause(Context context);

    /**
     * map对象事件统计
     *
     * @param context
     * @param eventId
     * @param object
     */
    void onEventObject(Context context, String eventId, Map object);

    /**
     * 抓取异常
     *
     * @param catchUncaughtExceptions
     */
    void setCatchUncaughtExceptions(boolean catchUncaughtExceptions);

    /**
     * 主动上传错误用
     *
     * @param context
     * @param errorCause
     */
    void reportError(Context context, String errorCause);

    /**
     * 主动上传错误用
     *
     * @param context
     * @param e
     */
    void reportThrowable(Context context, Throwable e);

    /**
     * 结束进程调用
     *
     * @param context
     */
    void onKillProcess(Context context);

}
