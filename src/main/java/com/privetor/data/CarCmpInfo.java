/*
 * Holds a car comparison: a list of category names, one SingleCarCmpInfo per compared car, and a
 * map from a parameter key to a list of value strings. Each setter stores the reference it is
 * given and each getter returns it, with no copying or null checks.
 */
package com.privetor.data;

import java.util.List;
import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarCmpInfo implements Serializable {
    private List<String> categoryList;
    private List<SingleCarCmpInfo> carInfos;
    private Map<String, List<String>> paramMap;

    public List<String> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    public List<SingleCarCmpInfo> getCarInfos() {
        return carInfos;
    }

    public void setCarInfos(List<SingleCarCmpInfo> carInfos) {
        this.carInfos = carInfos;
    }

    public Map<String, List<String>> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, List<String>> paramMap) {
        this.paramMap = paramMap;
    }
}
