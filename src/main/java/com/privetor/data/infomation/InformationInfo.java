/*
 * Model pairing a category list with a list of video items.
 */
package com.privetor.data.infomation;

import com.privetor.data.topic.VideoListBean;

import java.util.List;

public class InformationInfo {

    /**
     * The accessors call it category, while the field itself is named column.
     */
    private List<CategoryInfo> column;
    private List<VideoListBean> info;

    public List<CategoryInfo> getCategory() {
        return column;
    }

    public void setCategory(List<CategoryInfo> category) {
        this.column = category;
    }

    public List<VideoListBean> getInfo() {
        return info;
    }

    public void setInfo(List<VideoListBean> info) {
        this.info = info;
    }
}
