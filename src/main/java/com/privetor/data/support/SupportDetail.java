package com.privetor.data.support;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SupportDetail implements Serializable {

    public static class ShopListBean implements Serializable {
        private String name;
        private String desc;
        private String icon;
        private String link;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
