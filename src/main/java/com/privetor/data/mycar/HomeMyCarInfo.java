package com.privetor.data.mycar;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class HomeMyCarInfo implements Serializable {
    private int untreatedIllegalCount;
    private String seriesName;
    private String carNumber;
    private String evalPrice;
    private String illegalQueryListLink;

    public int getUntreatedIllegalCount() {
        return untreatedIllegalCount;
    }

    public void setUntreatedIllegalCount(int untreatedIllegalCount) {
        this.untreatedIllegalCount = untreatedIllegalCount;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getEvalPrice() {
        return evalPrice;
    }

    public void setEvalPrice(String evalPrice) {
        this.evalPrice = evalPrice;
    }

    public String getIllegalQueryListLink() {
        return illegalQueryListLink;
    }

    public void setIllegalQueryListLink(String illegalQueryListLink) {
        this.illegalQueryListLink = illegalQueryListLink;
    }
}
