package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ModelDiffConfig implements Serializable {

    public static class ModelInfo implements Serializable {
        private String parameters;
        private boolean selected;
        private String model_id;
        private String name;
        private String price;
        private String id;
        private String minRegYear;
        private String maxRegYear;
        private String status;
        private String data;
        private String msg;
        private String brandId;
        private String brandName;
        private String seriesId;
        private String seriesName;
        private String modelId;
        private String modelName;
        private String model_name;
        private String new_car_price;
        private String mile_age;
        private String reg_date;
        private String max_reg_year;
        private String min_reg_year;
        private String simpleName;
        private String year;
        private String min_make_year;
        private String max_make_Year;
        private String gearType;
        private String liter;

        public String getParameters() {
            return parameters;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMinRegYear() {
            return minRegYear;
        }

        public void setMinRegYear(String minRegYear) {
            this.minRegYear = minRegYear;
        }

        public String getMaxRegYear() {
            return maxRegYear;
        }

        public void setMaxRegYear(String maxRegYear) {
            this.maxRegYear = maxRegYear;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getBrandId() {
            return brandId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getNew_car_price() {
            return new_car_price;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public String getMile_age() {
            return mile_age;
        }

        public void setMile_age(String mile_age) {
            this.mile_age = mile_age;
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

        public String getSimpleName() {
            return simpleName;
        }

        public void setSimpleName(String simpleName) {
            this.simpleName = simpleName;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getMin_make_year() {
            return min_make_year;
        }

        public void setMin_make_year(String min_make_year) {
            this.min_make_year = min_make_year;
        }

        public String getMax_make_Year() {
            return max_make_Year;
        }

        public void setMax_make_Year(String max_make_Year) {
            this.max_make_Year = max_make_Year;
        }

        public String getGearType() {
            return gearType;
        }

        public void setGearType(String gearType) {
            this.gearType = gearType;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }
    }
}
