/*
 * Holds a list of banner entries, each with an id, title, image value, link, login flag and
 * browser flag as Strings. The list is null until setData is called.
 */
package com.privetor.data;

import java.util.List;

public class HomeBannerPicInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String id;
        private String title;
        private String huodong;
        private String android_link;
        /**
         * is_need_login and android_use_sys_browser are Strings, not booleans, so no boolean
         * conversion happens here.
         */
        private String is_need_login;
        private String android_use_sys_browser;

        public String getAndroid_use_sys_browser() {
            return android_use_sys_browser;
        }

        public void setAndroid_use_sys_browser(String android_use_sys_browser) {
            this.android_use_sys_browser = android_use_sys_browser;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * getImage and setImage read and write the huodong field, while getUrl and setUrl use
         * android_link, so the accessor names differ from the stored field names.
         */
        public String getImage() {
            return huodong;
        }

        public void setImage(String huodong) {
            this.huodong = huodong;
        }

        public String getUrl() {
            return android_link;
        }

        public void setUrl(String android_link) {
            this.android_link = android_link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public String getIs_need_login() {
            return is_need_login;
        }

        public void setIs_need_login(String is_need_login) {
            this.is_need_login = is_need_login;
        }

        /**
         * Returns the huodong value itself, which is null until setImage runs.
         */
        @Override
        public String toString() {
            return huodong;
        }
    }
}
