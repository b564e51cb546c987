/*
 * Holds share-board settings in public fields with no defaults: a style, a window layout, the
 * platforms offered keyed by integer, and a click listener.
 */
package com.privetor.core.share.model;

import android.view.WindowManager;

import com.privetor.core.share.api.ShareBoardClickListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * @title: ShareConfig
 * @description: 分享配置
 */
public class ShareConfig {

    public int style;
    //item的布局
    public WindowManager.LayoutParams layoutParams;
    //开放的平台
    public Map<Integer, SHARE_MEDIA> platforms;

    //监听
    public ShareBoardClickListener boardListener;

}
