package com.privetor.data.infomation;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * 发现页（车友圈）的一个栏目：视频栏目、视频卖车栏目或普通帖子栏目
 */
public class CategoryInfo implements Serializable {
    private String id;
    private String name;
    private boolean is_video;
    private boolean is_video_sell_car;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isVideo() {
        return is_video;
    }

    public boolean isVideoSellCar() {
        return is_video_sell_car;
    }
}
