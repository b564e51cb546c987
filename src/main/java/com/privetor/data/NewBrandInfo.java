/*
 * Carries a brand list reply: the initial letters, the full list of BrandInfo in data, and a
 * separate hot_brand_list. Every member has a setter, so a caller can replace any list after
 * parsing.
 */
package com.privetor.data;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewBrandInfo implements Serializable {
    /**
     * Nothing here ties the initials to the brands in data. Each list is kept exactly as sent.
     */
    private List<String> initial;
    private List<BrandInfo> data;
    private List<BrandInfo> hot_brand_list;

    public List<String> getInitial() {
        return initial;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }

    public List<BrandInfo> getData() {
        return data;
    }

    public void setData(List<BrandInfo> data) {
        this.data = data;
    }

    public List<BrandInfo> getHot_brand_list() {
        return hot_brand_list;
    }

    public void setHot_brand_list(List<BrandInfo> hot_brand_list) {
        this.hot_brand_list = hot_brand_list;
    }
}
