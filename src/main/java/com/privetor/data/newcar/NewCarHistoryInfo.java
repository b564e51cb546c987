/*
 * A viewed series whose identity is its series_id alone. equals and hashCode ignore the name and
 * time, so hash-based collections keep one record per series, while compareTo sorts newer times
 * first.
 */
package com.privetor.data.newcar;

import java.io.Serializable;

/**
 * A new-car series the user looked at, with when.
 */
public class NewCarHistoryInfo implements Serializable, Comparable<NewCarHistoryInfo> {
    private String series_id;
    private String seriesName;
    /**
     * Stays 0 until setTime is called; neither constructor sets it.
     */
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 同一车系算同一条记录
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewCarHistoryInfo)) {
            return false;
        }
        String other = ((NewCarHistoryInfo) o).series_id;
        return series_id == null ? other == null : series_id.equals(other);
    }

    @Override
    public int hashCode() {
        return series_id == null ? 0 : series_id.hashCode();
    }

    /**
     * 最近浏览的排在前面
     */
    @Override
    public int compareTo(NewCarHistoryInfo o) {
        // The arguments are swapped to sort in descending order. For example, this.time 200 and
        // o.time 100 give Long.compare(100, 200) = -1, so this record comes first.
        return Long.compare(o.time, time);
    }
}
