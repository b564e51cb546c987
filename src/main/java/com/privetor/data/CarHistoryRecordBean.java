/*
 * Holds one history record as eleven strings, covering the car's vin, engine number, city, mileage
 * and model name, and the order's id, status, failure reason, price, report URL and update time.
 * There are getters only, so nothing in this class changes a record. Each field is null when never
 * set, and price and mileage need parsing before numeric use.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarHistoryRecordBean implements Serializable {
    private String vin;
    private String engine_no;
    private String city_name;
    private String mile_age;
    private String order_id;
    private String status;
    private String failed_reason;
    private String price;
    private String report_url;
    private String update_time;
    private String model_name;

    public String getVin() {
        return vin;
    }

    public String getEngine_no() {
        return engine_no;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public String getPrice() {
        return price;
    }

    public String getReport_url() {
        return report_url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getModel_name() {
        return model_name;
    }
}
