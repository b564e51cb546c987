/*
 * Holds a city and one of its districts: numeric ids for city, province and district, and text
 * names for city and district. Every field has a plain getter and setter.
 */
package com.privetor.data.city;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CityDistInfo implements Serializable {
    /**
     * Ids are ints, so a key missing from the reply reads as 0, the same as a sent 0.
     */
    private int cityId;
    private String cityName;
    private int provId;
    private int distId;
    private String distName;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getProvId() {
        return provId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public int getDistId() {
        return distId;
    }

    public void setDistId(int distId) {
        this.distId = distId;
    }

    public String getDistName() {
        return distName;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }
}
