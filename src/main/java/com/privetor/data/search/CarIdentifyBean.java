/*
 * Holds one car identified from a search: its model year, its series and brand ids, and their
 * names, all as strings. Gson leaves any absent field null, and no field can be changed after
 * parsing.
 */
package com.privetor.data.search;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarIdentifyBean implements Serializable {
    private String model_year;
    private String series_id;
    private String brand_id;
    private String brand_name;
    private String series_name;

    public String getModel_year() {
        return model_year;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }
}
