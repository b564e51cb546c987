/*
 * Holds one VIN recognition reply: the VIN, a file, the order id, the status and the price, all as
 * strings, plus the matched model in info.
 */
package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinDiscernInfo implements Serializable {
    private String vin;
    private String file;
    private String order_id;
    private String status;
    private String price;
    private VinResultInfo info;

    public String getVin() {
        return vin;
    }

    public String getFile() {
        return file;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }

    public VinResultInfo getInfo() {
        return info;
    }

    /**
     * The only setter here, so the matched model is the one field that can be replaced after Gson
     * fills the object.
     */
    public void setInfo(VinResultInfo info) {
        this.info = info;
    }
}
