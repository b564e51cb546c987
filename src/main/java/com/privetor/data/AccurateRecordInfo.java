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
        private com.google.gson.JsonObject params;
        private String price;
        private String data;
        private String url;
        private String asJsonPrimitive;
        private String report_id;
        private String city_name;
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

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public com.google.gson.JsonObject getParams() {
            return params;
        }

        public void setParams(com.google.gson.JsonObject params) {
            this.params = params;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAsJsonPrimitive() {
            return asJsonPrimitive;
        }

        public void setAsJsonPrimitive(String asJsonPrimitive) {
            this.asJsonPrimitive = asJsonPrimitive;
        }

        public String getReport_id() {
            return report_id;
        }

        public void setReport_id(String report_id) {
            this.report_id = report_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public String getReg_year() {
            return reg_year;
        }

        public void setReg_year(String reg_year) {
            this.reg_year = reg_year;
        }

        public String getReg_month() {
            return reg_month;
        }

        public void setReg_month(String reg_month) {
            this.reg_month = reg_month;
        }

        public String getMile_age() {
            return mile_age;
        }

        public void setMile_age(String mile_age) {
            this.mile_age = mile_age;
        }

        public String getTransfer_times() {
            return transfer_times;
        }

        public void setTransfer_times(String transfer_times) {
            this.transfer_times = transfer_times;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getSurface() {
            return surface;
        }

        public void setSurface(String surface) {
            this.surface = surface;
        }

        public String getInterior() {
            return interior;
        }

        public void setInterior(String interior) {
            this.interior = interior;
        }

        public String getWork_state() {
            return work_state;
        }

        public void setWork_state(String work_state) {
            this.work_state = work_state;
        }

        public String getC2b_price() {
            return c2b_price;
        }

        public void setC2b_price(String c2b_price) {
            this.c2b_price = c2b_price;
        }

        public String getB2c_price() {
            return b2c_price;
        }

        public void setB2c_price(String b2c_price) {
            this.b2c_price = b2c_price;
        }

        public String getReport_time() {
            return report_time;
        }

        public void setReport_time(String report_time) {
            this.report_time = report_time;
        }
    }
}
