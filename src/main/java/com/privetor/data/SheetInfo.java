/*
 * Holds the sheet of one used car as Gson fills it: place, registration and make dates, mileage,
 * transfer count, color, condition fields, and the car's brand, series and model. Every value is a
 * String, so dates, mileage and counts arrive as the reply's text and are not parsed here. The
 * first nine fields have getters and setters; the last six have only setters.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SheetInfo implements Serializable {
    private String city;
    private String reg_date;
    /**
     * mile and transfer_times are text, not numbers, so any arithmetic on them needs parsing by
     * the caller, which must handle null and non-numeric values.
     */
    private String mile;
    private String transfer_times;
    private String color;
    private String make_date;
    private String surface;
    private String interior;
    private String work_state;
    private String brand;
    private String series;
    private String model;
    private String prov;
    private String type;
    private String car_type;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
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

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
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

    /**
     * brand through car_type have no getter in this class. Once set, their values are reached only
     * through serialization or reflection, such as Gson writing the object back to JSON.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }
}
