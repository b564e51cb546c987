package com.privetor.core.stats;

import com.umeng.analytics.MobclickAgent;

/**
 * @title: StatsConfig
 * @projectName core
 */
public class StatsConfig {
    /**
     * 页面统计默认是Activity ，调用者定制为手动统计。
     */
    public MobclickAgent.PageMode pageMode = MobclickAgent.PageMode.AUTO;

    /**
     * 传给 UMConfigure.setProcessEvent
     */
    public boolean processEvent = true;

    /**
     * 要不要抓取异常
     */
    public boolean catchUncaughtExceptions = true;

}
