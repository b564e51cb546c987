/*
 * Holds the car model a VIN reply matched, with Gson filling the snake_case fields by name: brand,
 * series and model ids and names, the price, the make and registration year ranges, and engine
 * data. Each field has a plain getter and setter. copyFromModelInfo overwrites the model id, name
 * and price in place when another model is picked. The brand, series, years and engine fields stay
 * as the match gave them.
 */
package com.privetor.data.vin;

import com.ralrevel.toc.util.NumberUtils;

import java.io.Serializable;

/**
 * The car model a VIN was matched to, and the models it may still be when the match is not sure.
 */
public class VinResultInfo implements Serializable {
    private String series_id;
    private String brand_id;
    private String brand_name;
    private String series_name;
    private String model_id;
    private String model_name;
    private String market_date;
    /**
     * A primitive float, so a price absent from the reply reads as 0 rather than null.
     */
    private float model_price;
    private String stop_make_year;
    /**
     * The four year bounds are ints, so a bound missing from the reply stays 0, while
     * stop_make_year above is text and stays null.
     */
    private int min_make_year;
    private int max_make_year;
    private int min_reg_year;
    private int max_reg_year;
    private String discharge_standard;
    private String fuel_type;
    private String liter;
    private String gear_type;

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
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

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getMarket_date() {
        return market_date;
    }

    public void setMarket_date(String market_date) {
        this.market_date = market_date;
    }

    public float getModel_price() {
        return model_price;
    }

    public void setModel_price(float model_price) {
        this.model_price = model_price;
    }

    public String getStop_make_year() {
        return stop_make_year;
    }

    public void setStop_make_year(String stop_make_year) {
        this.stop_make_year = stop_make_year;
    }

    public int getMin_make_year() {
        return min_make_year;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }

    public int getMax_make_year() {
        return max_make_year;
    }

    public void setMax_make_year(int max_make_year) {
        this.max_make_year = max_make_year;
    }

    public int getMin_reg_year() {
        return min_reg_year;
    }

    public void setMin_reg_year(int min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public int getMax_reg_year() {
        return max_reg_year;
    }

    public void setMax_reg_year(int max_reg_year) {
        this.max_reg_year = max_reg_year;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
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

    /** Takes the id, name and price of a model chosen from the models of a VIN. */
    public VinResultInfo copyFromModelInfo(ModelDiffConfig.ModelInfo info) {
        // info must not be null, since its fields are read directly. Only these three fields
        // change, so brand, series and years still describe the original match.
        model_id = info.model_id;
        model_name = info.name;
        // The chosen model's price arrives as text and is turned into the float that model_price
        // needs by NumberUtils.toFloat.
        model_price = NumberUtils.toFloat(info.price);
        // Returns this same object, not a copy, so the call can be chained, for example
        // setInfo(result.copyFromModelInfo(model)).
        return this;
    }
}
