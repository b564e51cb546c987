package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AccurateCheckInfo implements Serializable {
    private String price;
    private String order_id;
    private String status;

    public String getPrice() {
        return price;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }
}
