/*
 * Carries one coupon from a reply: id, name, type, business type, the amount taken off and the end
 * date, all as strings. Only coupon_id and name have setters.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A coupon the user holds; position is its place in the coupon list of a payment.
 */
public class MyCouponBean implements Serializable {
    private String coupon_id;
    private String name;
    private String type;
    private String business_type;
    /**
     * minus_price is a string, so parse it before subtracting it from any price.
     */
    private String minus_price;
    private String end_date;

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public String getMinus_price() {
        return minus_price;
    }

    public String getEnd_date() {
        return end_date;
    }
}
