/*
 * Serves only as a holder for the nested AdsInfoBean, one ad slot in a list: an image, a landing
 * URL, a deep link, lists of impression and click URLs, a source mark and an event. All fields are
 * read-only after parsing, and VideoListBean uses AdsInfoBean for its carousel rows.
 */
package com.privetor.data.topic;

import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TopicListBean implements Serializable {

    public static class AdsInfoBean implements Serializable {
        private String image;
        private boolean ad;
        private String ad_source_mark;
        /**
         * impr_url and click_url are lists of URL strings and are null, not empty, when the reply
         * omits them.
         */
        private List<String> impr_url;
        private String content_id;
        private HomeZhugeEvent event;
        private String landing_url;
        /**
         * needLogin is an int rather than a boolean, so it reads 0 when absent and callers have to
         * compare its number.
         */
        private int needLogin;
        private List<String> click_url;
        private String deep_link;

        public String getImage() {
            return image;
        }

        public boolean isAd() {
            return ad;
        }

        public String getAd_source_mark() {
            return ad_source_mark;
        }

        public List<String> getImpr_url() {
            return impr_url;
        }

        public String getContent_id() {
            return content_id;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public int getNeedLogin() {
            return needLogin;
        }

        public List<String> getClick_url() {
            return click_url;
        }

        public String getDeep_link() {
            return deep_link;
        }
    }
}
