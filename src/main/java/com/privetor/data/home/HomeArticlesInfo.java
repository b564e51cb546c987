package com.privetor.data.home;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class HomeArticlesInfo implements Serializable {

    public static class ArticleListBean implements Serializable {
        private String visit_count;
        private String title;
        private String cover_image;
        private String uuid;

        public String getVisit_count() {
            return visit_count;
        }

        public String getTitle() {
            return title;
        }

        public String getCover_image() {
            return cover_image;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
