/*
 * Gson reply type whose outer class declares no fields. The nested DataBean holds one record with
 * the same fields as AccurateHistoryInfo.DataBean, except that data here is a String instead of a
 * nested list.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AccurateRecordInfo implements Serializable {

    public static class DataBean implements Serializable {
        private String model_name;
        private String order_id;
        private String update_time;
        private String status;
        /**
         * Kept as a raw JsonObject, so this class doesn't fix its keys.
         */
        private com.google.gson.JsonObject params;
        /**
         * Prices, dates, mileage and counts are strings, and are null when absent.
         */
        private String price;
        /**
         * Because this is a String, Gson fails to read a reply that has an array or object under
         * data.
         */
        private String data;
        private String url;
        private String report_id;
        private String city_name;
        /**
         * Registration year and month come as separate strings.
         */
        private String reg_year;
        private String reg_month;
        private String mile_age;
        private String transfer_times;
        private String color;
        private String surface;
        private String interior;
        private String work_state;
        private String c2b_price;
        private String b2c_price;
        private String report_time;

        public String getModel_name() {
            return model_name;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public String getStatus() {
            return status;
        }

        public com.google.gson.JsonObject getParams() {
            return params;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }

        public String getReport_id() {
            return report_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getReg_year() {
            return reg_year;
        }

        public String getReg_month() {
            return reg_month;
        }

        public String getMile_age() {
            return mile_age;
        }

        public String getTransfer_times() {
            return transfer_times;
        }

        public String getColor() {
            return color;
        }

        public String getSurface() {
            return surface;
        }

        public String getInterior() {
            return interior;
        }

        public String getWork_state() {
            return work_state;
        }

        public String getC2b_price() {
            return c2b_price;
        }

        public String getB2c_price() {
            return b2c_price;
        }

        public String getReport_time() {
            return report_time;
        }
    }
}
