/*
 * Carries a maintenance order from a reply: whether it has been queried, the report link, update
 * time, order id, price and VIN. All members are read only.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MtncOrder implements Serializable {
    /**
     * quered is false when absent, so a missing member reads as not queried.
     */
    private boolean quered;
    private String reportUrl;
    private String updateTime;
    private String order_id;
    private String price;
    private String vin;

    public boolean isQuered() {
        return quered;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getPrice() {
        return price;
    }

    public String getVin() {
        return vin;
    }
}
