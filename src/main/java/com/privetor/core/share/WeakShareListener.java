/*
 * Default result listener that ShareHelper.resolveListener supplies when there is neither an
 * explicit listener nor a config. It holds the activity only weakly, so a pending share callback
 * does not keep that screen alive, and reports outcomes with short toasts. Result and error toasts
 * are skipped for a fixed group of platforms, while every cancel gets one.
 */
package com.privetor.core.share;

import android.app.Activity;

import com.privetor.core.util.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;

public class WeakShareListener implements UMShareListener {
    /**
     * get() returns null once the activity is collected, and that null goes to ToastUtil
     * unchanged.
     */
    private WeakReference<Activity> activityRef;

    public WeakShareListener(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Nothing happens when a share begins.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (platform.name().equals("")) {
            ToastUtil.showShort(activityRef.get(), "");
        } else {
            // Toasts only for platforms outside the excluded group; a WEIXIN result shows one, an
            // EMAIL result does not.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.LINKEDIN
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                ToastUtil.showShort(activityRef.get(), "");
            }
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // Same exclusion group as onResult; the Throwable itself is not read.
        if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                && platform != SHARE_MEDIA.EMAIL
                && platform != SHARE_MEDIA.FLICKR
                && platform != SHARE_MEDIA.FOURSQUARE
                && platform != SHARE_MEDIA.TUMBLR
                && platform != SHARE_MEDIA.POCKET
                && platform != SHARE_MEDIA.PINTEREST
                && platform != SHARE_MEDIA.LINKEDIN
                && platform != SHARE_MEDIA.INSTAGRAM
                && platform != SHARE_MEDIA.GOOGLEPLUS
                && platform != SHARE_MEDIA.YNOTE
                && platform != SHARE_MEDIA.EVERNOTE) {
            ToastUtil.showShort(activityRef.get(), "");
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // No exclusions here: a cancel on any platform shows a toast.
        ToastUtil.showShort(activityRef.get(), "");
    }
}
