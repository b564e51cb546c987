package com.privetor.data.favorite;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class FavoriteSeries implements Serializable {
    private String seriesName;
    private String priceRange;
    private String seriesImage;
    private String seriesId;
    private String brandId;
    private String brandName;

    public String getSeriesName() {
        return seriesName;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getSeriesImage() {
        return seriesImage;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }
}
