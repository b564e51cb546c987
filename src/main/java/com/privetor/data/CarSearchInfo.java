package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarSearchInfo implements Serializable {
    private String brandId;
    private String seriesId;
    private String title;
    private String brand_name;
    private String series_name;
    private int searchType;
    private String category;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    /** A title (blur) search: the search type the search page gives a free-text search. */
    public boolean isBlurSearch() {
        return searchType == 1;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The title: what a list of searches (ArrayAdapter) shows for one. */
    @Override
    public String toString() {
        return title;
    }
}
