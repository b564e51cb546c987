package com.privetor.data;

import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class OilPriceInfo implements Serializable {
    private Map<String, String> priceMap;
    private String updateTime;
    private String city;
    private String mileStr;
    private String id;
    private String name;
    private String count;
    private String desc;
    private String channel_name;
    private String main;
    private String other;
    private String channels;
    private String provId;
    private String cityId;
    private String brandId;
    private String seriesId;
    private String modelId;
    private String level;
    private String source;
    private String url;
    private String picUrl;
    private String title;

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<String, String> priceMap) {
        this.priceMap = priceMap;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMileStr(String mileStr) {
        this.mileStr = mileStr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public String getProvId() {
        return provId;
    }

    public void setProvId(String provId) {
        this.provId = provId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
