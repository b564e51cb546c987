/*
 * Carries one new-car search hit: brand, series, title, brand image and model. brand, series and
 * title have both getters and setters, while brand_img and mdoel have setters only.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewCarSearchInfo implements Serializable {
    private String brand;
    private String series;
    private String title;
    private String brand_img;
    /**
     * mdoel is the exact name Gson matches, so renaming the field changes which member is read.
     */
    private String mdoel;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBrand_img(String brand_img) {
        this.brand_img = brand_img;
    }

    public void setMdoel(String mdoel) {
        this.mdoel = mdoel;
    }
}
