package com.privetor.core.share.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.privetor.core.share.ShareParams;
import com.privetor.core.share.model.ShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * @title: ShareService
 * @description: 分享类
 */
public interface ShareService {

    //默认的配置
    void setDefaultSettings(ShareParams shareParams);

    /**
     * 直接拉起分享面板，用户自行选择
     * @param activity
     */
    void showShareBoard(Activity activity );

    /**
     * 这里传入分享的内容
     *
     * @param activity
     * @param bitmap
     * @param shareListener
     * @param shareBoardlistener
     */
    void shareImageWithBoard(Activity activity, Bitmap bitmap, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    /**
     * 只拉起指定渠道的面板
     *
     * @param activity
     * @param bitmap
     * @param platforms
     * @param shareListener
     * @param shareBoardlistener
     */
    void shareImageToPlatforms(Activity activity, Bitmap bitmap, SHARE_MEDIA[] platforms, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    /**
     * 直接弹出各渠道按钮，不再拉起分享面板
     */
    void shareImageWithConfig(Activity activity, Bitmap bitmap, ShareConfig config, UMShareListener shareListener);

    /**
     *绑定网页
     * @param activity
     * @param title 标题
     * @param desc 描述
     * @param icon 分平台图标
     * @param url 分享地址
     */
    void shareMedia(Activity activity, String title, String desc, UMImage icon, String url, String qrCodeImageBase64);


    /**
     * 分享网页，用户自行选择
     * @param activity
     * @param appName 标题
     * @param description 内容
     * @param pic 缩略图ID
     * @param url url
     */
    void shareWebWithBoard(Activity activity, String appName, String description, int pic, String url, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener);

     /**
      * Same inputs as shareWebWithBoard plus a platforms array that limits the channels offered.
      * The thumbnail here is an int, matching the "缩略图ID" parameter above, unlike the String pic
      * taken by the shareUrl methods.
      */
     void shareWebToPlatforms(Activity activity, String appName, String description, int pic, String url, SHARE_MEDIA[] platforms, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener);

     /**
      * Takes a ShareConfig in place of a platforms array and a ShareBoardlistener. As with
      * shareImageWithConfig, the config supplies the channel buttons directly instead of the share
      * board.
      */
     void shareWebWithConfig(Activity activity, String appName, String description, int pic, String url, ShareConfig shareConfig, UMShareListener umShareListener);

    /**
     * 分享网页
     * @param activity
     * @param appName 标题
     * @param description 内容
     * @param pic 缩略图
     * @param url url
     */
     void shareUrlWithBoard(Activity activity, String appName, String description, String pic, String url, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener);

     /**
      * String-thumbnail counterpart of shareWebToPlatforms.
      */
     void shareUrlToPlatforms(Activity activity, String appName, String description, String pic, String url, SHARE_MEDIA[] platforms, UMShareListener umShareListener, ShareBoardlistener shareBoardlistener);

     /**
      * String-thumbnail counterpart of shareWebWithConfig. There is no ShareBoardlistener
      * parameter here; ShareConfig carries its own boardListener.
      */
     void shareUrlWithConfig(Activity activity, String appName, String description, String pic, String url, ShareConfig shareConfig, UMShareListener umShareListener);

}
