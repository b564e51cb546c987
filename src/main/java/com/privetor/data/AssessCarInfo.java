/*
 * Holds one car record from an assessment as plain mutable fields, with a getter and setter for
 * each. Nothing is parsed, checked or derived, so every value except vpr, including prices,
 * mileage and dates, stays as the text it was given. There is no equals or hashCode override, so
 * two records with the same id are still distinct objects.
 */
package com.privetor.data;

public class AssessCarInfo {

    private String id;

    private String model_id;

    /**
     * Kept separate from price; nothing in this class compares the two or derives one from the
     * other.
     */
    private String eval_price;

    private String pic_url;

    /**
     * Mileage is held as a String, so it must be parsed before any arithmetic.
     */
    private String mile_age;

    private String register_date;

    private String model_name;

    /**
     * Stored as text like the other amounts; no sign or unit is applied here.
     */
    private String price_reduce_offset;

    private String update_time;

    private String city_name;

    private String car_source;

    private String source_name;

    private String price;

    /**
     * The only numeric field; it starts at 0.0 when never set, while every String field starts
     * null.
     */
    private double vpr;

    public String getEval_price() {
        return eval_price;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getPrice_reduce_offset() {
        return price_reduce_offset;
    }

    public void setPrice_reduce_offset(String price_reduce_offset) {
        this.price_reduce_offset = price_reduce_offset;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getVpr() {
        return vpr;
    }

    public void setVpr(double vpr) {
        this.vpr = vpr;
    }

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }
}
