/*
 * Holds a series query result as Gson fills it: models grouped under string keys, plus three lists
 * of filter values for gear types, liters and years. There are only getters, so nothing in this
 * class changes the values after deserialization. ModelBean describes each model entry in the
 * grouped map.
 */
package com.privetor.data;

import java.util.List;
import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SeriesResultInfo implements Serializable {
    /**
     * Each key maps to a list of models, and the meaning of a key comes only from the reply. The
     * whole map is null if the key is absent.
     */
    private Map<String, List<ModelBean>> modelBeen;
    private List<Integer> gearTypeFilterList;
    private List<String> literFilterList;
    private List<Integer> yearFilterList;

    public Map<String, List<ModelBean>> getModelBeen() {
        return modelBeen;
    }

    public List<Integer> getGearTypeFilterList() {
        return gearTypeFilterList;
    }

    public List<String> getLiterFilterList() {
        return literFilterList;
    }

    public List<Integer> getYearFilterList() {
        return yearFilterList;
    }

    /**
     * Implements Serializable because Java serialization of the outer object also writes every
     * ModelBean held in the map.
     */
    public static class ModelBean implements Serializable {
        private String model_name;
        private String model_price;
        private String model_id;
        private String brand_id;
        private String series_id;
        private String brand_name;
        private String series_name;
        private String price;
        private List<String> highlight_config;
        /**
         * year and gear_type are ints, like the entries of yearFilterList and gearTypeFilterList,
         * and read as 0 when their keys are missing. liter is kept as text, like the entries of
         * literFilterList.
         */
        private int year;
        private String liter;
        private int gear_type;

        public String getModel_name() {
            return model_name;
        }

        public String getModel_price() {
            return model_price;
        }

        public String getModel_id() {
            return model_id;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getPrice() {
            return price;
        }

        public List<String> getHighlight_config() {
            return highlight_config;
        }

        public int getYear() {
            return year;
        }

        public String getLiter() {
            return liter;
        }

        public int getGear_type() {
            return gear_type;
        }
    }
}
