package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply of the ad server: its code and the ads, best first.
 */
public class GetADResultBean implements Serializable {
    private String code;
    private List<ADBean> data;
    /** The ad list as the slot request (api/advertise) answers it. */
    public Result result;

    public static class Result implements Serializable {
        public List<ADBean> ad_List;
    }

    public String getCode() {
        return code;
    }

    public List<ADBean> getData() {
        return data;
    }

    public static class ADBean implements Serializable {
        private String content_id;
        private String title;
        public String description;
        private String image;
        private String deep_link;
        private String landing_url;
        private String ad_source_mark;
        private ArrayList<String> click_Url_List;
        private ArrayList<String> impr_Url_List;

        public String getContent_id() {
            return content_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public String getAd_source_mark() {
            return ad_source_mark;
        }

        public ArrayList<String> getClick_Url_List() {
            return click_Url_List;
        }

        public ArrayList<String> getImpr_Url_List() {
            return impr_Url_List;
        }

        /**
         * The click report URL with the touch macros filled in: where the finger went down and up.
         */
        public String getFormatClickUrl(String downX, String downY, String upX, String upY, String url) {
            if (url == null) {
                return null;
            }
            return url.replace("__DOWN_X__", downX).replace("__DOWN_Y__", downY)
                    .replace("__UP_X__", upX).replace("__UP_Y__", upY);
        }
    }
}
