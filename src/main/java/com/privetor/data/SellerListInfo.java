/*
 * Holds one entry of a seller list: it adds listing fields to what SellerInfo carries, and each
 * pair of accessors reads or writes one field with no checks or conversion. Because every field
 * here is a String, counts, scores and flags such as is_certified and is_top stay in whatever text
 * form was set, and callers must parse them.
 */
package com.privetor.data;

import java.io.Serializable;

public class SellerListInfo extends SellerInfo implements Serializable {
    /**
     * Kept as text, so any reading of it as a yes or no is left to callers; it is null until set.
     */
    private String is_certified;

    public String getIs_certified() {
        return is_certified;
    }

    public void setIs_certified(String is_certified) {
        this.is_certified = is_certified;
    }

    private String onsale_count;
    private String dealer_score;
    private String dealer_credit;
    private String onsale_brands;
    private String is_top;
    private String pic_url;
    private String type;

    public String getOnsale_count() {
        return onsale_count;
    }

    public void setOnsale_count(String onsale_count) {
        this.onsale_count = onsale_count;
    }

    public String getDealer_score() {
        return dealer_score;
    }

    public void setDealer_score(String dealer_score) {
        this.dealer_score = dealer_score;
    }

    public String getDealer_credit() {
        return dealer_credit;
    }

    public void setDealer_credit(String dealer_credit) {
        this.dealer_credit = dealer_credit;
    }

    public String getOnsale_brands() {
        return onsale_brands;
    }

    public void setOnsale_brands(String onsale_brands) {
        this.onsale_brands = onsale_brands;
    }


    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getType() {//车商类型
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
