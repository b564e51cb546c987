/*
 * Represents one page of coupon records: paging totals as Strings and a list of CouponItem
 * entries, each a flat set of text fields. The list starts empty, so getData never yields null
 * unless setData is given null.
 */
package com.privetor.data;

import java.util.ArrayList;
import java.util.List;

public class CouponInfo {
    /**
     * Row total and page size are Strings, so working out a page count needs parsing first; both
     * are null until set.
     */
    private String total_rows;
    private String page_size;
    private List<CouponItem> data = new ArrayList<>();

    public String getTotal_rows() {
        return total_rows;
    }

    public void setTotal_rows(String total_rows) {
        this.total_rows = total_rows;
    }

    public String getPage_size() {
        return page_size;
    }

    public void setPage_size(String page_size) {
        this.page_size = page_size;
    }

    public List<CouponItem> getData() {
        return data;
    }

    /**
     * Stores the given list reference itself, replacing the initial empty list; later changes to
     * the caller's list show through getData.
     */
    public void setData(List<CouponItem> data) {
        this.data = data;
    }

    /**
     * Static nested, so items can be built without a CouponInfo instance and added to any list.
     */
    public static class CouponItem {
        private String code;
        private String user_tel;
        /**
         * Take and expiry times, like value, are unparsed Strings; checking whether a coupon has
         * expired means parsing them outside this class.
         */
        private String take_time;
        private String expire_time;
        private String code_id;
        private String value;
        private String type_id;
        private String coupon_title;
        private String detail_url;

        public String getCoupon_title() {
            return coupon_title;
        }

        public void setCoupon_title(String coupon_title) {
            this.coupon_title = coupon_title;
        }

        public String getType_id() {
            return type_id;
        }

        public void setType_id(String type_id) {
            this.type_id = type_id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUser_tel() {
            return user_tel;
        }

        public void setUser_tel(String user_tel) {
            this.user_tel = user_tel;
        }

        public String getTake_time() {
            return take_time;
        }

        public void setTake_time(String take_time) {
            this.take_time = take_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public String getCode_id() {
            return code_id;
        }

        public void setCode_id(String code_id) {
            this.code_id = code_id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }
    }
}
