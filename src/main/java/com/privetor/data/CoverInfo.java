/*
 * Holds one cover entry as six strings: picture URL, link URL, title, a monitor URL, id and name.
 * Every field has a setter, but id has no getter, so it can be set yet not read back through this
 * class.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CoverInfo implements Serializable {
    private String picUrl;
    private String url;
    private String title;
    /**
     * Stored and returned unchanged; nothing in this class requests or checks this URL.
     */
    private String ad_monitor_url;
    private String id;
    private String name;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAd_monitor_url() {
        return ad_monitor_url;
    }

    public void setAd_monitor_url(String ad_monitor_url) {
        this.ad_monitor_url = ad_monitor_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
