/*
 * Carries the per-platform credentials with their enabled flags, the default result listener and
 * the platform list that ShareManager and ShareHelper read. The builder sets a platform's flag
 * only after checking its required strings, logging an error and leaving the fields as they were
 * when a check fails; Sina is the exception and is accepted unchecked. build() returns the same
 * instance the setters filled.
 */
package com.privetor.core.share;

import android.text.TextUtils;

import com.privetor.core.util.Logger;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareParams {

    // 微信分享部分
    public boolean weixinEnabled;//微信的配置是否有效
    public String weixinAppId;   // 微信分享申请的appid
    public String weixinAppSecret;
    // 钉钉分享部分
    public boolean dingEnabled;
    public String dingAppKey; // 钉钉分享申请的appkey
    // qq 分享部分
    public boolean qqEnabled;
    public String qqAppId;    // qq分享申请的appid
    public String qqAppKey;
    //sina分享部分
    public boolean sinaEnabled;
    public String sinaAppKey;
    public String sinaAppSecret;
    public String sinaRedirectUrl;

    // 分享结果的监听
    public UMShareListener listener;

    // 分享的平台集合
    public SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    /**
     * Wraps one ShareParams that every setter writes into.
     */
    public static class ShareParamsBuilder {
        private ShareParams params;

        public ShareParamsBuilder() {
            params = new ShareParams();
        }

        public ShareParamsBuilder setListener(UMShareListener listener) {
            params.listener = listener;
            return this;
        }

        public ShareParamsBuilder setWeixin(String appId, String appSecret) {
            // TextUtils.isEmpty treats null and empty alike; both values must pass. Example:
            // setWeixin with a non-empty id and a null secret logs the error and leaves
            // weixinEnabled false, so setDefaultSettings skips WeChat.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
                params.weixinEnabled=true;
                params.weixinAppId = appId;
                params.weixinAppSecret = appSecret;
            } else {
                Logger.error("初始化微信分享的时候，相关参数不能为空");
            }
            return this;
        }

        public ShareParamsBuilder setQq(String qqAppId, String qqAppKey) {
            if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
                params.qqEnabled=true;
                params.qqAppId = qqAppId;
                params.qqAppKey = qqAppKey;
            } else {
                Logger.error("初始化QQ相关分享的时候，相关参数不能为空");
            }
            return this;
        }

        public ShareParamsBuilder setDing(String dingAppKey) {
            // One key is enough to enable DingTalk.
            if (!TextUtils.isEmpty(dingAppKey)) {
                params.dingEnabled=true;
                params.dingAppKey = dingAppKey;
            } else {
                Logger.error("初始化钉钉相关分享的时候，相关参数不能为空");
            }
            return this;
        }

        public ShareParamsBuilder setPlatforms(SHARE_MEDIA[] platforms) {
            // A null array is refused and the previous list kept; an empty array is accepted,
            // which leaves ShareHelper setting no target.
            if (platforms == null) {
                Logger.error("分享平台不能为null");
            } else {
                params.platforms = platforms;
            }
            return this;
        }

        public ShareParamsBuilder setSina(String sinaAppKey,String sinaAppSecret,String sinaRedirectUrl) {
            // No emptiness check here: the flag is set even when every value is null.
            params.sinaEnabled = true;
            params.sinaAppKey = sinaAppKey;
            params.sinaAppSecret = sinaAppSecret;
            params.sinaRedirectUrl = sinaRedirectUrl;
            return this;
        }




        /**
         * No copy is made, so later setter calls still reach the returned object.
         */
        public ShareParams build() {
            return params;
        }
    }


}
