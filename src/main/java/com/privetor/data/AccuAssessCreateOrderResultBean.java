package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AccuAssessCreateOrderResultBean implements Serializable {
    private String order_id;
    private String price;

    public String getOrder_id() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }
}
