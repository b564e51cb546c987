/*
 * Wraps a city list result: a success flag, a message, a list of city entries with id, name,
 * province and initial, and a second list of CityInfo. Both lists start empty and the flag starts
 * false.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so Java serialization walks both lists; every CityInfo element must then be
 * Serializable as well.
 */
public class GetCitys4AskLowPriceResultBean implements Serializable {
    private boolean success_ = false;
    private String message_;
    private ArrayList<CityInfo_4AskLowPrice> data = new ArrayList<>();
    /**
     * list4CityInfo is filled only through setList4CityInfo; nothing here derives it from data, so
     * the two lists can differ.
     */
    private ArrayList<CityInfo> list4CityInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success_;
    }

    public static class CityInfo_4AskLowPrice implements Serializable {
        /**
         * id and prov are ints and read 0 when unset, while the String fields read null.
         */
        private int id;
        private String name;
        private int prov;
        private String prov_simp_name;
        private String initial ;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getProv() {
            return prov;
        }

        public void setProv(int prov) {
            this.prov = prov;
        }

        public String getProv_simp_name() {
            return prov_simp_name;
        }

        public void setProv_simp_name(String prov_simp_name) {
            this.prov_simp_name = prov_simp_name;
        }

        public String getInitial() {
            return initial;
        }

        public void setInitial(String initial) {
            this.initial = initial;
        }
    }

    /**
     * setSuccess sits after the nested class, apart from isSuccess; both use success_.
     */
    public void setSuccess(boolean success) {
        success_ = success;
    }

    public String getMessage() {
        return message_;
    }

    public void setMessage(String message) {
        message_ = message;
    }

    public ArrayList<CityInfo_4AskLowPrice> getData() {
        return data;
    }

    public void setData(ArrayList<CityInfo_4AskLowPrice> data) {
        this.data = data;
    }

    public ArrayList<CityInfo> getList4CityInfo() {
        return list4CityInfo;
    }

    public void setList4CityInfo(ArrayList<CityInfo> list4CityInfo) {
        this.list4CityInfo = list4CityInfo;
    }
}
