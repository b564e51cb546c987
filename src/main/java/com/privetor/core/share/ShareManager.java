/*
 * Singleton ShareService that turns bitmaps, links and mini-program data into Umeng shares through
 * ShareHelper. Each media kind has three entry styles: the board style opens Umeng's board with
 * the configured platforms, the config style shows a caller-supplied layout through
 * ShareHelper.showShareDialog and on a tap shares to the one mapped platform, and the direct style
 * shares straight away for one platform or opens a board for several. The config style funnels
 * into the direct style, so both share the same media setup. The config saved by
 * setDefaultSettings is read by every image, link and web path for listener choice and platforms.
 */
package com.privetor.core.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.privetor.core.share.api.ShareBoardClickListener;
import com.privetor.core.share.api.ShareService;
import com.privetor.core.share.model.ShareConfig;
import com.privetor.util.CommonUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

/**
 * 所有的分享必须在使用之前通过 {@link #setDefaultSettings(ShareParams)} 初始化
 */
public class ShareManager implements ShareService {
    /**
     * Null until setDefaultSettings; shareUrlWithBoard reads config.platforms directly, while the
     * other paths pass it to ShareHelper, which falls back to defaults on null.
     */
    private ShareParams config;

    private static ShareManager instance;

    private ShareHelper shareHelper;

    private ShareManager() {
        shareHelper = new ShareHelper();
    }

    /**
     * Creates the instance on first call; the second null check inside the lock stops a thread
     * that waited on the lock from building another one.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }

        return instance;
    }


    @Override
    public void setDefaultSettings(ShareParams params) {
        config = params;
        if (config.weixinEnabled)
            PlatformConfig.setWeixin(config.weixinAppId, config.weixinAppSecret);
        if (config.qqEnabled)
            PlatformConfig.setQQZone(config.qqAppId, config.qqAppKey);
        if (config.dingEnabled)
            PlatformConfig.setDing(config.dingAppKey);
        if (config.sinaEnabled)
            PlatformConfig.setSinaWeibo(config.sinaAppKey,config.sinaAppSecret,config.sinaRedirectUrl);
    }

    @Override
    public void shareMedia(Activity host, String webPageUrl, String title, UMImage thumb, String path, String userName) {
        UMMin umMin = new UMMin(webPageUrl);
        umMin.setPath(path);//小程序跳转路径
        umMin.setUserName(userName);//小程序的原始id
        umMin.setTitle(title);//小程序标题
        umMin.setThumb(thumb);//分享图片
        new ShareAction(host).withMedia(umMin).setPlatform(SHARE_MEDIA.WEIXIN).share();
    }

    @Override
    public void shareImageWithBoard(final Activity host, final Bitmap image, UMShareListener listener, ShareBoardlistener boardListener) {
        // A null bitmap returns silently, so no listener callback fires.
        if (image == null) return;
        UMImage umImage = shareHelper.createImage(host, image);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        // The board opened here lists the configured platforms, or the four defaults when config
        // is null.
        ShareAction shareAction = shareHelper.buildImageShare(host, umImage, config, umShareListener, boardListener);
        shareAction.open();
    }

    @Override
    public void shareImageWithConfig(final Activity host, final Bitmap image, final ShareConfig shareConfig, final UMShareListener listener) {
        // Inflated with a null parent, so the layout's root params are ignored; window size and
        // position come from shareConfig.layoutParams or ShareHelper's bottom default.
        View content = LayoutInflater.from(host).inflate(shareConfig.style, null);
        WindowManager.LayoutParams params = shareConfig.layoutParams;
        final Map<Integer, SHARE_MEDIA> platforms = shareConfig.platforms;
        shareHelper.showShareDialog(host, content, platforms, params, new ShareBoardClickListener() {
            @Override
            public void onBoardItemSelected(int position) {
                // position is the id of the tapped view, used as a key of the same map that wired
                // the clicks. Example: a map entry from a view id to WEIXIN turns a tap on that
                // view into shareImageToPlatforms with {WEIXIN}, which calls share().
                SHARE_MEDIA media = platforms.get(position);
                if (media != null) {
                    shareImageToPlatforms(host, image,
                            new SHARE_MEDIA[]{media}, listener, null);
                }
                // The caller's board listener is told after the share starts, and also when the
                // tapped id maps to no platform.
                if (shareConfig.boardListener != null) shareConfig.boardListener.onBoardItemSelected(position);
            }
        });
    }

    @Override
    public void shareImageToPlatforms(Activity host, Bitmap image, SHARE_MEDIA[] platforms, UMShareListener listener, ShareBoardlistener boardListener) {
        if (image == null) return;
        UMImage umImage = shareHelper.createImage(host, image);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        // buildImageShare first applies the config platforms; the next lines overwrite them with
        // the passed array when it has entries.
        ShareAction shareAction = shareHelper.buildImageShare(host, umImage, config, umShareListener, boardListener);
        // 只分享到传入的平台
        if (platforms.length == 1) shareAction.setPlatform(platforms[0]);
        else if (platforms.length > 1) shareAction.setDisplayList(platforms);
        // platforms must be non-null. Two or more open a board; one shares directly; with an empty
        // array the config selection stays on the action and share() is still called.
        if (platforms.length > 1) shareAction.open();
        else shareAction.share();
    }

    @Override
    public void shareUrlWithBoard(Activity host, String url, String title, String thumb, String description, UMShareListener listener, ShareBoardlistener boardListener) {
        UMWeb web = shareHelper.createWebPage(url, title);
        // An empty thumb string falls back to the launcher icon resource; otherwise the string
        // itself is handed to UMImage.
        if(CommonUtils.isEmpty(thumb)){
            int resId = getThumbResId(host);
            web.setThumb(shareHelper.createImage(host, resId));
        }else {
            web.setThumb(new UMImage(host, thumb));
        }
        web.setDescription(description);
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        // Reads config.platforms directly rather than through the ShareParams overload, so
        // setDefaultSettings must have run first.
        ShareAction shareAction = shareHelper.buildWebShare(host, web, config.platforms, umShareListener, boardListener);
        shareAction.open();
    }

    @Override
    public void shareUrlWithConfig(final Activity host, final String url, final String title, final String thumb, final String description, final ShareConfig shareConfig, final UMShareListener listener) {
        View content = LayoutInflater.from(host).inflate(shareConfig.style, null);
        WindowManager.LayoutParams params = shareConfig.layoutParams;
        final Map<Integer, SHARE_MEDIA> platforms = shareConfig.platforms;
        shareHelper.showShareDialog(host, content, platforms, params, new ShareBoardClickListener() {
            @Override
            public void onBoardItemSelected(int position) {
                SHARE_MEDIA media = platforms.get(position);
                if (media != null) {
                    // A one-platform array, so shareUrlToPlatforms takes its share() branch.
                    shareUrlToPlatforms(host, url, title, thumb, description, new SHARE_MEDIA[]{media}, listener,null);
                }
                if (shareConfig.boardListener != null)
                    shareConfig.boardListener.onBoardItemSelected(position);
            }
        });
    }

    @Override
    public void shareUrlToPlatforms(Activity host, String url, String title, String thumb, String description, SHARE_MEDIA[] platforms, UMShareListener listener, ShareBoardlistener boardListener) {
        UMWeb web = shareHelper.createWebPage(url, title);
        if(CommonUtils.isEmpty(thumb)){
            int resId = getThumbResId(host);
            web.setThumb(shareHelper.createImage(host, resId));
        }else {
            web.setThumb(new UMImage(host, thumb));
        }
        web.setDescription(description);
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        ShareAction shareAction = shareHelper.buildWebShare(host, web, platforms, umShareListener, boardListener);
        // The platforms array reaches buildWebShare directly, so no override is needed here; zero
        // or one entry calls share(), several call open().
        if (platforms.length > 1) shareAction.open();
        else shareAction.share();
    }

    @Override
    public void shareWebWithBoard(Activity host, String url, String title, int thumb, String description, UMShareListener listener, ShareBoardlistener boardListener) {
        UMWeb web = shareHelper.createWebPage(url, title);
        // 0 stands for no resource given and falls back to the launcher icon.
        if (thumb == 0) {
            int resId = getThumbResId(host);
            web.setThumb(shareHelper.createImage(host, resId));
        } else {
            web.setThumb(new UMImage(host, thumb));
        }
        web.setDescription(description);
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        // Goes through the ShareParams overload, so a null config falls back to the default
        // platform list.
        ShareAction shareAction = shareHelper.buildWebShare(host, web, config, umShareListener, boardListener);
        shareAction.open();
    }

    @Override
    public void shareWebWithConfig(final Activity host, final String url, final String title, final int thumb, final String description, final ShareConfig shareConfig, final UMShareListener listener) {
        View content = LayoutInflater.from(host).inflate(shareConfig.style, null);
        WindowManager.LayoutParams params = shareConfig.layoutParams;
        final Map<Integer, SHARE_MEDIA> platforms = shareConfig.platforms;
        shareHelper.showShareDialog(host, content, platforms, params, new ShareBoardClickListener() {
            @Override
            public void onBoardItemSelected(int position) {
                SHARE_MEDIA media = platforms.get(position);
                if (media != null) {
                    // A one-platform array, so shareWebToPlatforms takes its share() branch.
                    shareWebToPlatforms(host, url, title, thumb, description, new SHARE_MEDIA[]{media}, listener, null);
                }
                if (shareConfig.boardListener != null)
                    shareConfig.boardListener.onBoardItemSelected(position);
            }
        });
    }

    @Override
    public void shareWebToPlatforms(Activity host, String url, String title, int thumb, String description, SHARE_MEDIA[] platforms, UMShareListener listener, ShareBoardlistener boardListener) {
        UMWeb web = shareHelper.createWebPage(url, title);
        if (thumb == 0) {
            int resId = getThumbResId(host);
            web.setThumb(shareHelper.createImage(host, resId));
        } else {
            web.setThumb(new UMImage(host, thumb));
        }
        web.setDescription(description);
        UMShareListener umShareListener = shareHelper.resolveListener(host, config, listener);
        ShareAction shareAction = shareHelper.buildWebShare(host, web, platforms, umShareListener, boardListener);
        // platforms must be non-null; with one entry share() goes straight to it, and with none
        // share() runs with no target set here.
        if (platforms.length > 1) shareAction.open();
        else shareAction.share();
    }

    private int getThumbResId(Activity host) {
        // Looks up a mipmap named ic_launcher_1 in the host package at runtime; getIdentifier
        // gives 0 when no such resource exists, and that 0 is what callers pass on to UMImage.
        return host.getResources().getIdentifier("ic_launcher_1", "mipmap", host.getPackageName());
    }

    @Override
    public void showShareBoard(Activity activity) {
        // Only releases the activity's UMShareAPI instance; no board is shown here.
        UMShareAPI.get(activity).release();
    }
}
