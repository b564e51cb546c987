/*
 * Reports page start and end to MobclickAgent, using getTitleText as the page name.
 */
package com.privetor.activity;

import com.umeng.analytics.MobclickAgent;

@Deprecated
public abstract class NoFragmentActivity extends BaseActivity {

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getTitleText());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getTitleText());
    }
}
