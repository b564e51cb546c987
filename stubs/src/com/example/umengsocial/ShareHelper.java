// Stand-in for the share module's one-call web-page share: builds the page and opens the (stand-in) Umeng share.
package com.example.umengsocial;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {
    public static void share(Activity activity, String url, String title, String imageUrl, String text) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(text);
        if (imageUrl != null && !imageUrl.isEmpty()) web.setThumb(new UMImage(activity, imageUrl));
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .open();
    }
}
