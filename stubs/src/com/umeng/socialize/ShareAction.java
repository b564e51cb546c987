// Stand-in for Umeng share's ShareAction: no share platform is installed here, so sharing (or opening the
// board) reports the platform missing to the listener, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction withMedia(UMMin media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Ignored, since no board is shown and no platform click reaches it.
     */
    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        return this;
    }

    public void share() {
        reportMissing(platform);
    }

    public void open() {
        // No share board appears; the error names the set platform, else the first display entry,
        // else null.
        reportMissing(platform != null || displayList == null || displayList.length == 0 ? platform : displayList[0]);
    }

    private void reportMissing(final SHARE_MEDIA media) {
        final UMShareListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(media);
                l.onError(media, new Throwable("share platform " + media + " is not installed"));
            }
        });
    }
}
