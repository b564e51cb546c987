package com.privetor.data;

import java.io.Serializable;

/**
 * The inspection fee of one car price band. Reply data read by Gson; fields named as the server
 * sends them.
 */
public class InspectFeeInfo implements Serializable {
    private String price_range;
    private String fee;

    public String getPrice_range() {
        return price_range;
    }

    public String getFee() {
        return fee;
    }
}
