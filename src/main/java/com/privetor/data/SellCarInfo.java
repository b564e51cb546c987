/*
 * Holds the car and contact details a user enters while selling a car, as plain mutable fields. It
 * implements Serializable so it can be passed around whole. Java serialization then also needs the
 * DistrictInfo held here to be serializable. updateProvAndCityId is the only member with logic: it
 * stores a city id and then derives the province id from it. The plain setters change one field
 * and leave the others as they were.
 */
package com.privetor.data;

import com.ralrevel.toc.data.sellcar.DistrictInfo;

import java.io.Serializable;

public class SellCarInfo implements Serializable {
    private int brandId_;
    private String brandName;
    private int cityId_;
    private String cityName_;
    private DistrictInfo districtInfo;
     /**
      * The minimum and maximum registration years are independent ints with no check that min is
      * at most max; both read 0 until set.
      */
     private int maxRegYear_;
     /**
      * Mileage is kept as text, so callers parse it if they need a number.
      */
     private String mileAge_;
     private int minRegYear_;

     private int modelId_;
     private String modelName_;
     private int provId;
     /**
      * The registration date is a plain String, with no format enforced here.
      */
     private String regDate_;
     private int seriesId_;
     private String seriesName;
     private String serverName_;
     private String tel_;

    public DistrictInfo getDistrictInfo() {
        return this.districtInfo;
    }

    public void setDistrictInfo(DistrictInfo districtInfo) {
        this.districtInfo = districtInfo;
    }

    public int getProvId() {
        return this.provId;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCityName() {
        return this.cityName_;
    }

    public void setCityName(String cityName) {
        this.cityName_ = cityName;
    }

    public String getModelName() {
        return this.modelName_;
    }

    public void setModelName(String modelName) {
        this.modelName_ = modelName;
    }

    public int getCityId() {
        return this.cityId_;
    }

    /**
     * The order matters: the city id is stored first, because Data.getCityProvinceID reads cityId_
     * to find the province. Swapping the two lines would look up the previous city.
     */
    public void updateProvAndCityId(int i) {
        setCityId(i);
        this.provId = Data.getCityProvinceID(this.cityId_);
    }

    /**
     * Sets only the city. provId keeps its old value, so use updateProvAndCityId when the province
     * must follow the city.
     */
    public void setCityId(int cityId) {
        this.cityId_ = cityId;
    }

    public int getBrandId() {
        return this.brandId_;
    }

    public void setBrandId(int brandId) {
        this.brandId_ = brandId;
    }

    public int getSeriesId() {
        return this.seriesId_;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId_ = seriesId;
    }

    public int getModelId() {
        return this.modelId_;
    }

    public void setModelId(int modelId) {
        this.modelId_ = modelId;
    }

    public String getRegDate() {
        return this.regDate_;
    }

    public void setRegDate(String regDate) {
        this.regDate_ = regDate;
    }

    public String getMileAge() {
        return this.mileAge_;
    }

    public void setMileAge(String mileAge) {
        this.mileAge_ = mileAge;
    }

    public String getServerName() {
        return this.serverName_;
    }

    public void setServerName(String serverName) {
        this.serverName_ = serverName;
    }

    public int getMinRegYear() {
        return this.minRegYear_;
    }

    public void setMinRegYear(int minRegYear) {
        this.minRegYear_ = minRegYear;
    }

    public int getMaxRegYear() {
        return this.maxRegYear_;
    }

    public void setMaxRegYear(int maxRegYear) {
        this.maxRegYear_ = maxRegYear;
    }

    public String getTel_() {
        return this.tel_;
    }

    public void setTel_(String tel) {
        this.tel_ = tel;
    }
}
