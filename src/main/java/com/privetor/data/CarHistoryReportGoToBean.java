/*
 * Carries brand, series, model, province, city, mileage and registration data, all as strings. Ids
 * and names are kept in separate fields, such as brandID and brandName. Only cityName has a
 * setter; the other twelve fields are read through getters alone, and each is null when never set.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarHistoryReportGoToBean implements Serializable {
    private String brandID;
    private String seriesID;
    private String brandName;
    private String seriesName;
    private String provID;
    private String cityID;
    private String cityName;
    private String miles;
    private String modelName;
    private String modelID;
    private String registerDate;
    /**
     * minRegYear and maxRegYear are strings and are never compared or parsed in this class.
     */
    private String minRegYear;
    private String maxRegYear;

    public String getBrandID() {
        return brandID;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getProvID() {
        return provID;
    }

    public String getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Replaces only the city name and leaves cityID and provID untouched, so the name and the ids
     * can end up describing different cities.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getMiles() {
        return miles;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelID() {
        return modelID;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getMinRegYear() {
        return minRegYear;
    }

    public String getMaxRegYear() {
        return maxRegYear;
    }
}
