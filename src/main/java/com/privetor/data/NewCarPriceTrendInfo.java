/*
 * Carries a new-car price trend: a list of price and date points in trends, plus last_month and
 * last_year values. All are strings and read only.
 */
package com.privetor.data;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewCarPriceTrendInfo implements Serializable {
    private List<NewCarPriceInfo> trends;
    private String last_month;
    private String last_year;

    public List<NewCarPriceInfo> getTrends() {
        return trends;
    }

    public String getLast_month() {
        return last_month;
    }

    public String getLast_year() {
        return last_year;
    }

    /**
     * Each point pairs a price with its trend_date. The list keeps the order the reply sent.
     */
    public static class NewCarPriceInfo implements Serializable {
        private String price;
        private String trend_date;

        public String getPrice() {
            return price;
        }

        public String getTrend_date() {
            return trend_date;
        }
    }
}
