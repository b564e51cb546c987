/*
 * Carries one series from a reply: series name and id, lowest and highest price, and a count. All
 * are strings and read only.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SelectResultInfo implements Serializable {
    private String series_name;
    /**
     * The prices are strings. Nothing here checks that lowest does not exceed highest.
     */
    private String lowest_price;
    private String highest_price;
    private String count;
    private String series_id;

    public String getSeries_name() {
        return series_name;
    }

    public String getLowest_price() {
        return lowest_price;
    }

    public String getHighest_price() {
        return highest_price;
    }

    public String getCount() {
        return count;
    }

    public String getSeries_id() {
        return series_id;
    }
}
