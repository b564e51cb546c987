/*
 * Holds one car series as Gson fills it: an int id, names, an image string, a stop-sale marker and
 * a price range. Prices and stop_sale are kept as the reply's text, so no number parsing or
 * comparison happens here.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SeriesInfo implements Serializable {
    /**
     * A primitive int, so an absent id reads as 0 rather than null.
     */
    private int id;
    private String name;
    private String seriesGroupName;
    private String image;
    private String stop_sale;
    /**
     * Lowest and highest price are separate strings, and nothing here keeps lowestPrice below
     * highestPrice.
     */
    private String lowestPrice;
    private String highestPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeriesGroupName() {
        return seriesGroupName;
    }

    public void setSeriesGroupName(String seriesGroupName) {
        this.seriesGroupName = seriesGroupName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStop_sale() {
        return stop_sale;
    }

    public void setStop_sale(String stop_sale) {
        this.stop_sale = stop_sale;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(String lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(String highestPrice) {
        this.highestPrice = highestPrice;
    }
}
