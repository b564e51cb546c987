package com.privetor.data.car;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarRankCount implements Serializable {
    private String seriesName;
    private String count;
    private String seriesId;

    public String getSeriesName() {
        return seriesName;
    }

    public String getCount() {
        return count;
    }

    public String getSeriesId() {
        return seriesId;
    }
}
