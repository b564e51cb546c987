package com.privetor.data.mycar;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MyCarVinInfo implements Serializable {
    private String brand_name;

    public String getBrand_name() {
        return brand_name;
    }
}
