package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarCmpInfo implements Serializable {
    private String categoryList;
    private String carInfos;
    private String paramMap;

    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }

    public String getCarInfos() {
        return carInfos;
    }

    public void setCarInfos(String carInfos) {
        this.carInfos = carInfos;
    }

    public String getParamMap() {
        return paramMap;
    }

    public void setParamMap(String paramMap) {
        this.paramMap = paramMap;
    }
}
