package com.privetor.data.mycar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's car as home/my_car sends it (snake_case keys); data is null when no car is bound.
 */
public class HomeMyCarInfo implements Serializable {
    @SerializedName("untreated_illegal_count")
    private int untreatedIllegalCount;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("car_number")
    private String carNumber;
    @SerializedName("eval_price")
    private String evalPrice;
    @SerializedName("illegal_query_list_link")
    private String illegalQueryListLink;

    public int getUntreatedIllegalCount() {
        return untreatedIllegalCount;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getEvalPrice() {
        return evalPrice;
    }

    public String getIllegalQueryListLink() {
        return illegalQueryListLink;
    }

    /** True when the reply names no car: neither a series nor a plate number. */
    public boolean unBind() {
        return (seriesName == null || seriesName.isEmpty()) && (carNumber == null || carNumber.isEmpty());
    }
}
