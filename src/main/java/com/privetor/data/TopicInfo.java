package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TopicInfo implements Serializable {
    private String is_new;
    private String banner_pic;
    private String id;
    private String title;

    public String getIs_new() {
        return is_new;
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
