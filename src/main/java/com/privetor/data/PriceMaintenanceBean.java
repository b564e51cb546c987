/*
 * Carries a residual value reply for one brand and series: their ids and names, plus a list of
 * PriceBean entries, each holding a residual_rate string.
 */
package com.privetor.data;

import java.util.ArrayList;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PriceMaintenanceBean implements Serializable {
    private String brand_id;
    private String brand_name;
    private String series_id;
    private String series_name;
    /**
     * data is declared as ArrayList rather than List, so Gson builds that type. It is null when
     * the reply leaves it out.
     */
    private ArrayList<PriceBean> data;

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public ArrayList<PriceBean> getData() {
        return data;
    }

    /**
     * residual_rate is kept as a string, so parse it before using it as a number.
     */
    public static class PriceBean implements Serializable {
        private String residual_rate;

        public String getResidual_rate() {
            return residual_rate;
        }
    }
}
