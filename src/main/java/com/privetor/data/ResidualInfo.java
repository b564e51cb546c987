package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ResidualInfo implements Serializable {
    private String price;
    private String year;

    public String getPrice() {
        return price;
    }

    public String getYear() {
        return year;
    }
}
