package com.privetor.data;

import java.io.Serializable;

/**
 * One inspection report of the user. Reply data read by Gson; fields named as the server sends
 * them. report_url stays empty until the car has been inspected.
 */
public class DetectionHistoryInfo implements Serializable {
    private String id;
    private String model_name;
    private String city_name;
    private String report_time;
    private String status;
    private String report_url;

    public String getId() {
        return id;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getReport_time() {
        return report_time;
    }

    public String getStatus() {
        return status;
    }

    public String getReport_url() {
        return report_url;
    }
}
