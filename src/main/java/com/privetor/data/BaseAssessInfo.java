/*
 * Filled field by field through setters. It is Serializable, so the whole request can travel as
 * one Intent or Bundle extra.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * The car a valuation is asked for: place, brand, series, model, registration date and mileage.
 */
public class BaseAssessInfo implements Serializable {
    /**
     * prov and city, like every field here, stay null until set.
     */
    private String prov;
    private String city;
    /**
     * brand, series and model each pair a code with a display name in its own field; setting one
     * doesn't update the other.
     */
    private String brand;
    private String brandName;
    private String series;
    private String seriesName;
    private String model;
    private String modelName;
    /**
     * Kept as a single string, and its format isn't checked here.
     */
    private String regDate;
    private String mile;
    /**
     * Stored beside regDate as strings; nothing here checks that regDate falls between them.
     */
    private String minRegYear;
    private String maxRegYear;

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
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
}
