package com.privetor.data.pay;

import com.privetor.data.MyCouponBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them: the coupon packages that can be
 * bought with an order, and a line telling about them.
 */
public class BuyCouponInfo implements Serializable {
    private List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    /**
     * One coupon package: count coupons of couponInfo for price. On the pay screen the package
     * stands once per coupon, each copy at its own position (-1 is "do not use").
     */
    public static class ListInfo implements Serializable, Cloneable {
        private String name;
        private int position;
        private String count;
        private String couponPkgId;
        private String price;
        private String title;
        private MyCouponBean couponInfo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getCount() {
            return count;
        }

        public String getCouponPkgId() {
            return couponPkgId;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }

        public MyCouponBean getCouponInfo() {
            return couponInfo;
        }

        @Override
        public ListInfo clone() {
            try {
                return (ListInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
