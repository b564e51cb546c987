package com.privetor.data.newcar;

import java.io.Serializable;

/**
 * A new-car series the user looked at, with when.
 */
public class NewCarHistoryInfo implements Serializable {
    private String series_id;
    private String seriesName;
    private long time;

    public NewCarHistoryInfo() {
    }

    public NewCarHistoryInfo(String series_id, String seriesName) {
        this.series_id = series_id;
        this.seriesName = seriesName;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
