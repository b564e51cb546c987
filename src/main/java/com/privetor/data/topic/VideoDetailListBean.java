/*
 * Extends TopicDetailInfo with Gson-mapped video fields; showIm and videoInfo use accessors, while
 * isOwner, shareInfo and dealerId are public fields that are read directly.
 */
package com.privetor.data.topic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoDetailListBean extends TopicDetailInfo implements Serializable{
    /**
     * 是否显示IM
     */
    @SerializedName("show_im")
    private Boolean showIm;
    @SerializedName("video_info")
    private VideoListBean.VideoInfo videoInfo;

    @SerializedName("is_owner")
    public String isOwner;
    @SerializedName("share_info")
    public VideoListBean.ShareInfo shareInfo;
    @SerializedName("dealer_id")
    public String dealerId;

    /**
     * Returns the wrapper Boolean, which is null when show_im was absent; unboxing it then throws
     * NullPointerException.
     */
    public Boolean getShowIm() {
        return showIm;
    }

    public void setShowIm(Boolean showIm) {
        this.showIm = showIm;
    }

    public VideoListBean.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoListBean.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }


}
