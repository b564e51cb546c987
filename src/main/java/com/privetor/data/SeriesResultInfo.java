package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SeriesResultInfo implements Serializable {
    private String modelBeen;
    private String gearTypeFilterList;
    private String literFilterList;
    private String yearFilterList;

    public String getModelBeen() {
        return modelBeen;
    }

    public void setModelBeen(String modelBeen) {
        this.modelBeen = modelBeen;
    }

    public String getGearTypeFilterList() {
        return gearTypeFilterList;
    }

    public void setGearTypeFilterList(String gearTypeFilterList) {
        this.gearTypeFilterList = gearTypeFilterList;
    }

    public String getLiterFilterList() {
        return literFilterList;
    }

    public void setLiterFilterList(String literFilterList) {
        this.literFilterList = literFilterList;
    }

    public String getYearFilterList() {
        return yearFilterList;
    }

    public void setYearFilterList(String yearFilterList) {
        this.yearFilterList = yearFilterList;
    }

    public static class ModelBean implements Serializable {
        private String model_name;
        private String model_price;
        private String model_id;
        private String brand_id;
        private String series_id;
        private String brand_name;
        private String series_name;
        private String price;
        private String highlight_config;
        private String year;
        private String liter;
        private String gear_type;

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getModel_price() {
            return model_price;
        }

        public void setModel_price(String model_price) {
            this.model_price = model_price;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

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

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getHighlight_config() {
            return highlight_config;
        }

        public void setHighlight_config(String highlight_config) {
            this.highlight_config = highlight_config;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }

        public String getGear_type() {
            return gear_type;
        }

        public void setGear_type(String gear_type) {
            this.gear_type = gear_type;
        }
    }
}
