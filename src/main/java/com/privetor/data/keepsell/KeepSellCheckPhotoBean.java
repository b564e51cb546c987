/*
 * Read-only holder of seven string values taken from a server reply. Gson fills the private fields
 * directly, since there are no setters. A key absent from the reply leaves its field null, and the
 * getters return it as it is.
 */
package com.privetor.data.keepsell;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class KeepSellCheckPhotoBean implements Serializable {
    private String brand_id;
    private String city_name;
    private String license_pic;
    private String vehicle_usage;
    private String vin;
    private String car_no;
    private String engine_no;

    public String getBrand_id() {
        return brand_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getLicense_pic() {
        return license_pic;
    }

    public String getVehicle_usage() {
        return vehicle_usage;
    }

    public String getVin() {
        return vin;
    }

    public String getCar_no() {
        return car_no;
    }

    public String getEngine_no() {
        return engine_no;
    }
}
