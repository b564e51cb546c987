/*
 * Holds a user's summary values as display text, a total-score description and a coupon
 * description, plus the has_signin flag, which is false until set.
 */
package com.privetor.data;

public class UserCountBean {
    private String total_score_desc;
    private boolean has_signin;
    private String coupon_desc;

    public String getTotal_score_desc() {
        return total_score_desc;
    }

    public void setTotal_score_desc(String total_score_desc) {
        this.total_score_desc = total_score_desc;
    }

    public boolean isHas_signin() {
        return has_signin;
    }

    public void setHas_signin(boolean has_signin) {
        this.has_signin = has_signin;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }
}
