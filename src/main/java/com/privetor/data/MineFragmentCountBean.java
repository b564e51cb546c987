/*
 * Holds several counts named after features, plus coupon totals and a coupon description, each a
 * String with a plain getter and setter and no checks.
 */
package com.privetor.data;

public class MineFragmentCountBean {

    /**
     * 待售
     */
    private String enable_sale_count;
    /**
     * Counts are Strings and start null, so a count that was never set reads null rather than "0";
     * parse it before any arithmetic.
     */
    private String insurance_query_count;
    private String vin_identify_count;
    private String vh_his_count;

    /**
     * mtnc_count and pricing_count follow the same rule: text values, null until set.
     */
    private String mtnc_count;

    private String pricing_count;

    public String getEnable_sale_count() {
        return enable_sale_count;
    }

    public void setEnable_sale_count(String enable_sale_count) {
        this.enable_sale_count = enable_sale_count;
    }

    public String getInsurance_query_count() {
        return insurance_query_count;
    }

    public void setInsurance_query_count(String insurance_query_count) {
        this.insurance_query_count = insurance_query_count;
    }

    public String getVin_identify_count() {
        return vin_identify_count;
    }

    public void setVin_identify_count(String vin_identify_count) {
        this.vin_identify_count = vin_identify_count;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    /**
     * coupon_desc, total_coupon_count and willexpire_coupon_count are declared after their
     * accessors, which Java allows; where a field sits in the class body does not affect the
     * accessors.
     */
    private String coupon_desc;

    public String getTotal_coupon_count() {
        return total_coupon_count;
    }

    public void setTotal_coupon_count(String total_coupon_count) {
        this.total_coupon_count = total_coupon_count;
    }

    public String getWillexpire_coupon_count() {
        return willexpire_coupon_count;
    }

    public void setWillexpire_coupon_count(String willexpire_coupon_count) {
        this.willexpire_coupon_count = willexpire_coupon_count;
    }

    /**
     * The two coupon counts are independent; nothing here checks that the expiring count stays
     * within the total.
     */
    private String total_coupon_count;
    private String willexpire_coupon_count;

    public String getMtnc_count() {
        return mtnc_count;
    }

    public void setMtnc_count(String mtnc_count) {
        this.mtnc_count = mtnc_count;
    }

    public String getPricing_count() {
        return pricing_count;
    }

    public void setPricing_count(String pricing_count) {
        this.pricing_count = pricing_count;
    }

    public String getVh_his_count() {
        return vh_his_count;
    }

    public void setVh_his_count(String vh_his_count) {
        this.vh_his_count = vh_his_count;
    }
}
