/*
 * Holds one order of the comprehensive query as Gson fills it. Order id, VIN, engine number,
 * series, price, report URL, failure reason and update time are strings, and status is an int.
 */
package com.privetor.data.compQuery;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CompQueryOrderListInfo implements Serializable {
    private String failedReason;
    private String reportUrl;
    private String vin;
    private String orderId;
    private String price;
    /**
     * An int, so an absent status reads as 0. setStatus and setReportUrl are the only setters in
     * this class.
     */
    private int status;
    private String seriesName;
    private String engineNo;
    /**
     * The snake-case name matches the reply key, because Gson maps JSON keys to fields by name.
     */
    private String update_time;

    public String getFailedReason() {
        return failedReason;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getVin() {
        return vin;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
