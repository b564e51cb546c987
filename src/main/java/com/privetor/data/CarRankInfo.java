/*
 * Serves as a container for two nested rank row types and has no fields of its own. Both row types
 * declare the same six string fields: brand and series ids and names, plus a city id and a
 * province id.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarRankInfo implements Serializable {

    /**
     * Exposes only the brand id and name through getters. Its series, city and province fields
     * have no accessor here.
     */
    public static class BrandHotSaleRankBean implements Serializable {
        private String brand_id;
        private String brand_name;
        private String series_id;
        private String series_name;
        private String cityId;
        private String provId;

        public String getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }
    }

    /**
     * Adds getters for the series id and name, but its city and province ids still have none.
     */
    public static class SeriesHotSaleRankBean implements Serializable {
        private String brand_id;
        private String brand_name;
        private String series_id;
        private String series_name;
        private String cityId;
        private String provId;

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
    }
}
