package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PriceDistributionInfo implements Serializable {
    private String price;
    private String level;
    private String rate;

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
