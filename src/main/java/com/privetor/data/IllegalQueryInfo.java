/*
 * Carries the settings for one place in the violation query: the car prefix and number flags, the
 * engine and frame numbers and the province and city names. It is Serializable so it can be passed
 * whole, and toString yields only the city name for display.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Description：违章查询部分接口接收的信息
 */
public class IllegalQueryInfo implements Serializable {
    private String carorg;
    /**
     * This is an int and starts at 0 until setEngineNo is called, as does frameNo.
     */
    private int engineNo;
    private int frameNo;
    private String isNum;
    private String isPrefix;
    private String provName;
    private String cityName;

    public String getCarorg() {
        return carorg;
    }

    public void setCarorg(String carorg) {
        this.carorg = carorg;
    }

    public int getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(int engineNo) {
        this.engineNo = engineNo;
    }

    public int getFrameNo() {
        return frameNo;
    }

    public void setFrameNo(int frameNo) {
        this.frameNo = frameNo;
    }

    public String getIsNum() {
        return isNum;
    }

    public void setIsNum(String isNum) {
        this.isNum = isNum;
    }

    public String getIsPrefix() {
        return isPrefix;
    }

    public void setIsPrefix(String isPrefix) {
        this.isPrefix = isPrefix;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    /**
     * Returns cityName alone, so a list that shows this object shows just the city. If cityName
     * was never set, it returns null.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
