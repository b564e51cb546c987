/*
 * Holds one province with a getter and setter on each field, so it can be parsed from a reply or
 * filled by hand. It nests its cities as CityInfo entries.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.List;

/**
 * A province of the city selector: id, name, initial letter (sld) and its cities.
 */
public class ProvinceInfo implements Serializable {
    /**
     * provinceId is an int and reads as 0 when not set.
     */
    private int provinceId;
    private String provinceName;
    private String sld;
    /**
     * cityList may be null. Nothing here sorts it or checks that its cities belong to this
     * province.
     */
    private List<CityInfo> cityList;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getSld() {
        return sld;
    }

    public void setSld(String sld) {
        this.sld = sld;
    }

    public List<CityInfo> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityInfo> cityList) {
        this.cityList = cityList;
    }
}
