package com.privetor.data.keepsell;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class KeepSellOrderBean implements Serializable {
    private String status;
    private String order_id;
    private String price;
    private String report_url;

    public String getStatus() {
        return status;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }

    public String getReport_url() {
        return report_url;
    }
}
