package com.privetor.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 友盟微信分享所需要的activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
