/*
 * Carries one maintenance record from a reply: its status and failure reason, the VIN and car
 * names, a report link, times, an order id, the engine number, a type and a price, all as strings.
 * status, report_url and requery_status are the only members with setters. This lets those three
 * change on the held record without parsing a new reply.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MaintenaceQueryBean implements Serializable {
    /**
     * status arrives as a string, not a number or boolean, so compare it as text.
     */
    private String status;
    private String failed_reason;
    private String vin;
    private String model_name;
    private String report_url;
    private String update_time;
    private String order_id;
    private String series_name;
    /**
     * requery_status is kept apart from status, and the two are set separately.
     */
    private String requery_status;
    private String engineNo;
    private String type;
    /**
     * price is a string. Parse it before doing any arithmetic with it.
     */
    private String price;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public String getVin() {
        return vin;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getRequery_status() {
        return requery_status;
    }

    public void setRequery_status(String requery_status) {
        this.requery_status = requery_status;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
