/*
 * Describes one past vehicle report entry: model, location, registration date, level, image,
 * valuation, accident flag and links, all held as Strings and set or read one field at a time.
 * Nothing checks or converts any value, so each getter returns exactly what was last set, or null.
 */
package com.privetor.data;

public class CloudDetectionHistoryInfo {
    private String report_id;
    private String model_name;
    private String city_name;
    private String prov_name;
    private String report_time;
    private String car_level;
    /**
     * Registration year and month are separate Strings; combining them into a date is left to the
     * caller, and either may be null on its own.
     */
    private String reg_year;
    private String reg_month;
    private String image_url;
    /**
     * The valuation is text, not a number, so formatting or comparing it needs explicit parsing
     * first.
     */
    private String eval_price;
    private String is_accident_car;//是否为事故车
    private String report_url;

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

    public String getCar_level() {
        return car_level;
    }

    public void setCar_level(String car_level) {
        this.car_level = car_level;
    }

    /**
     * report_time is kept as unparsed text, so any ordering by it depends on its string format.
     */
    public String getReport_time() {
        return report_time;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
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

    public String getProv_name() {
        return prov_name;
    }

    public void setProv_name(String prov_name) {
        this.prov_name = prov_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getEval_price() {
        return eval_price;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }

    /**
     * Returns the raw flag String rather than a boolean; whatever text was stored is passed
     * through unchanged.
     */
    public String getIs_accident_car() {
        return is_accident_car;
    }

    public void setIs_accident_car(String is_accident_car) {
        this.is_accident_car = is_accident_car;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }
}
