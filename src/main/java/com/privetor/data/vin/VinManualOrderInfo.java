package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinManualOrderInfo implements Serializable {
    private String orderId;
    private String price;

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }
}
