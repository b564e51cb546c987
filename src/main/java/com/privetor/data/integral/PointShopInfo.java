package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PointShopInfo implements Serializable {
    private String user_info;
    private String coupon_info;
    private String goods_info;
    private String coupon;
    private String questionnaire_url;
    private String goods_filter_score;

    public String getUser_info() {
        return user_info;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }

    public String getCoupon_info() {
        return coupon_info;
    }

    public void setCoupon_info(String coupon_info) {
        this.coupon_info = coupon_info;
    }

    public String getGoods_info() {
        return goods_info;
    }

    public void setGoods_info(String goods_info) {
        this.goods_info = goods_info;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getQuestionnaire_url() {
        return questionnaire_url;
    }

    public void setQuestionnaire_url(String questionnaire_url) {
        this.questionnaire_url = questionnaire_url;
    }

    public String getGoods_filter_score() {
        return goods_filter_score;
    }

    public void setGoods_filter_score(String goods_filter_score) {
        this.goods_filter_score = goods_filter_score;
    }

    public static class GoodsBean implements Serializable {
        private String small_pic;
        private String name;
        private String cost;
        private int status;
        private String id;

        public String getSmall_pic() {
            return small_pic;
        }

        public void setSmall_pic(String small_pic) {
            this.small_pic = small_pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class GoodsFilterScore implements Serializable {
    }
}
