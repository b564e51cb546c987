/*
 * Holds a page of shops for one service: a total count sent as a string and the shop list, each
 * shop with a name, description, icon, link and a max_limit string. Gson leaves absent fields
 * null, so total_count and shop_list may both be null; only a shop's name has a setter.
 */
package com.privetor.data.support;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SupportDetail implements Serializable {
    private String total_count;
    private List<ShopListBean> shop_list;

    public String getTotal_count() {
        return total_count;
    }

    public List<ShopListBean> getShop_list() {
        return shop_list;
    }

    public static class ShopListBean implements Serializable {
        private String name;
        private String desc;
        private String icon;
        private String link;
        private String max_limit;

        public String getMax_limit() {
            return max_limit;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getLink() {
            return link;
        }
    }
}
