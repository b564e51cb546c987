/*
 * Holds the my-car reply: the car's details and a link string for the illegal query list. The car
 * field is typed with CarInfoBean from the service data package, while the nested CarInfoBean and
 * DealerInfo below are separate types of their own. The nested CarInfoBean keeps every value as
 * the server sends it, mostly as strings. It has setters only for brand, series, mileage, model,
 * registration date and year bounds, model name, city and VIN.
 */
package com.privetor.data.mycar;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MyCarBasicInfo implements Serializable {
    /**
     * Its type comes from the service data package, so edits to the nested CarInfoBean here do not
     * change what this field parses.
     */
    private com.privetor.data.service.CarServiceInfo.CarInfoBean car_info;
    private String illegal_query_list_link;

    public com.privetor.data.service.CarServiceInfo.CarInfoBean getCar_info() {
        return car_info;
    }

    public String getIllegal_query_list_link() {
        return illegal_query_list_link;
    }

    /**
     * Gson maps each key to the field of the same name. A missing key leaves a string null, a
     * boolean false and an int 0.
     */
    public static class CarInfoBean implements Serializable {
        private String brand_id;
        private String series_id;
        private String mile;
        private String model_id;
        private String reg_date;
        /**
         * Registration year bounds are kept as strings; no parsing or range check happens here.
         */
        private String max_reg_year;
        private String min_reg_year;
        private String model_name;
        private String city_name;
        private boolean flag_illegal;
        /**
         * Kept as the int the server sends; nothing in this class reads meaning into its values.
         */
        private int illegal_status;
        private String illegal_info;
        private String illegal_query_list_link;
        private String pic_url;
        private String series_name;
        private String car_number;
        private String models;
        private String eval_price;
        /**
         * Unlike its neighbours, this key is camelCase, and it holds a string rather than an int.
         */
        private String flagEvalInt;
        private String vin;
        private String residual_value_rank;
        private String brand_name;
        private String city_id;
        private String prov_id;
        /**
         * A single string, not a list type; any splitting is left to whoever reads it.
         */
        private String residual_value_list;

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public String getMile() {
            return mile;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getReg_date() {
            return reg_date;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public boolean isFlag_illegal() {
            return flag_illegal;
        }

        public int getIllegal_status() {
            return illegal_status;
        }

        public String getIllegal_info() {
            return illegal_info;
        }

        public String getIllegal_query_list_link() {
            return illegal_query_list_link;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getCar_number() {
            return car_number;
        }

        public String getModels() {
            return models;
        }

        public String getEval_price() {
            return eval_price;
        }

        public String getFlagEvalInt() {
            return flagEvalInt;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getResidual_value_rank() {
            return residual_value_rank;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getProv_id() {
            return prov_id;
        }

        /** The car has a VIN or plate number (the part beyond model, city, date and mileage). */
        public boolean hasSupplement() {
            // && binds tighter than ||, so this reads as (vin non-empty) || (car_number
            // non-empty). For example, vin "" and car_number "A1" give true, and both null give
            // false.
            return vin != null && !vin.isEmpty() || car_number != null && !car_number.isEmpty();
        }

        public String getResidual_value_list() {
            return residual_value_list;
        }
    }

    /**
     * Dealer display data: an icon, text, a phone number and an owner flag. Only the phone has a
     * setter, so it is the one value that can be replaced after parsing.
     */
    public static class DealerInfo implements Serializable {
        private String icon;
        private String text;
        private String tel;
        private boolean owner;

        public String getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public boolean isOwner() {
            return owner;
        }
    }
}
