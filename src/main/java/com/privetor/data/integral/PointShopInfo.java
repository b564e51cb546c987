package com.privetor.data.integral;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PointShopInfo implements Serializable {
    private UserInfo user_info;
    private TitleInfo coupon_info;
    private TitleInfo goods_info;
    private List<GoodsBean> coupon;
    private String questionnaire_url;
    private List<GoodsFilterScore> goods_filter_score;
    private List<GoodsBean> goods;

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public TitleInfo getCoupon_info() {
        return coupon_info;
    }

    public TitleInfo getGoods_info() {
        return goods_info;
    }

    public List<GoodsBean> getCoupon() {
        return coupon;
    }

    public String getQuestionnaire_url() {
        return questionnaire_url;
    }

    public List<GoodsFilterScore> getGoods_filter_score() {
        return goods_filter_score;
    }

    public static class GoodsBean implements Serializable {
        private String small_pic;
        private String name;
        private String cost;
        private int status;
        private String id;
        private Integer count;

        public Integer getCount() {
            return count;
        }

        public String getSmall_pic() {
            return small_pic;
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

        public int getStatus() {
            return status;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * 用户积分信息：总积分、优惠券数、今天是否已签到
     */
    public static class UserInfo implements Serializable {
        private String total_score;
        private String total_coupon;
        private boolean has_signin;

        public String getTotal_score() {
            return total_score;
        }

        public String getTotal_coupon() {
            return total_coupon;
        }

        public boolean isHas_signin() {
            return has_signin;
        }
    }

    /**
     * 一个栏目的标题与副标题
     */
    public static class TitleInfo implements Serializable {
        private String title;
        private String subTitle;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /**
     * 礼品按积分分档的一页：标题与积分值（作为 score 参数请求礼品列表）
     */
    public static class GoodsFilterScore implements Serializable, Parcelable {
        private String title;
        private String value;

        public GoodsFilterScore() {
        }

        protected GoodsFilterScore(Parcel in) {
            title = in.readString();
            value = in.readString();
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GoodsFilterScore> CREATOR = new Creator<GoodsFilterScore>() {
            @Override
            public GoodsFilterScore createFromParcel(Parcel in) {
                return new GoodsFilterScore(in);
            }

            @Override
            public GoodsFilterScore[] newArray(int size) {
                return new GoodsFilterScore[size];
            }
        };
    }
}
