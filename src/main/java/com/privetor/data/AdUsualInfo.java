/*
 * Gson reply for an ad: a track id, a show value, image and click URLs, and a list of channels.
 * Fields that are absent from the reply stay null.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AdUsualInfo implements Serializable {
    private List<ChannelBean> channel;
    private String track_id;
    private String show;
    private String img_url;
    private String click_url;

    public List<ChannelBean> getChannel() {
        return channel;
    }

    public String getTrack_id() {
        return track_id;
    }

    public String getShow() {
        return show;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getClick_url() {
        return click_url;
    }

    /**
     * Unlike the outer class, a channel has setters, so its name and id can be changed after it is
     * read.
     */
    public static class ChannelBean implements Serializable {
        private String name;
        private String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
