package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewBrandInfo implements Serializable {
    private String initial;
    private String data;
    private String hot_brand_list;

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHot_brand_list() {
        return hot_brand_list;
    }

    public void setHot_brand_list(String hot_brand_list) {
        this.hot_brand_list = hot_brand_list;
    }
}
