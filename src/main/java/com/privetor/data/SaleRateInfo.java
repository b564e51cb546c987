/*
 * Carries one vehicle sale-rate record: ids and names for brand, series and model, a registration
 * date with minimum and maximum years, province and city, mileage, a previous price, colour, and
 * the rate with its date range and update date, each behind a plain getter and setter. The public
 * String constants give a text key for each of these except the model and city names lacking none,
 * plus the id; the shown code never reads them, so pairing keys with fields happens outside this
 * class. Ids, years and location codes are int, the record id is long, and rate, mileage, price
 * and dates are kept as unparsed strings.
 */
package com.privetor.data;

import java.io.Serializable;

public class SaleRateInfo implements Serializable {

    /**
     * Key values do not follow the Java names: ids use a bare noun (BRANDID is "brand", CITYID is
     * "city", PROVINCEID is "prov") and some keys use snake case ("reg_date", "max_reg_year",
     * "update_date"), so code pairing keys with setters must use these values, not the field
     * names.
     */
    public static final String ID = "id";
    public static final String BRANDNAME = "brandName";
    public static final String BRANDID = "brand";

    public static final String SERIESNAME = "seriesName";
    public static final String SERIESID = "series";

    public static final String MODELNAME = "modelName";
    public static final String MODELID = "model";

    public static final String REGDATE = "reg_date";

    /**
     * No setter checks that the minimum year stays at or below the maximum; both are stored
     * exactly as given.
     */
    public static final String MAXYEAR = "max_reg_year";
    public static final String MINYEAR = "min_reg_year";

    public static final String SALEDATERANGE = "saleDateRange";
    public static final String UPDATEDATE = "update_date";
    public static final String SALERATE = "saleRate";
    public static final String MILEAGE = "mile";
    public static final String PREPRICE = "pre_price";

    public static final String PROVINCEID = "prov";
    public static final String CITYNAME = "cityName";
    public static final String CITYID = "city";

    public static final String COLOR = "color";

    /**
     * Primitive fields start at 0 and String fields at null until set, so getId cannot tell an
     * unset id from an id of 0.
     */
    private long id_;

    private String brandName_;

    private int brandId_;

    private String seriesName_;
    private int seriesId_;

    private String modelName_;
    private int modelId_;

    private String regDate_;

    private int maxYear_;
    private int minYear_;
    /**
     * Rate, mileage and previous price are Strings, so no arithmetic or range check happens here;
     * a null or non-numeric value passes through untouched and callers must parse it themselves.
     */
    private String saleRate_;
    private String saleDateRange_;
    private String updateDate_;
    private String mileAge_;
    private String prePrice_;
    private int provinceId_;
    private String cityName_;

    private int cityId_;


    public long getId() {
        return id_;
    }

    public void setId(long id_) {
        this.id_ = id_;
    }


    public String getBrandName() {
        return brandName_;
    }

    public void setBrandName(String brandName_) {
        this.brandName_ = brandName_;
    }


    public int getBrandId() {
        return brandId_;
    }

    public void setBrandId(int brandId_) {
        this.brandId_ = brandId_;
    }


    public String getSeriesName() {
        return seriesName_;
    }

    public void setSeriesName(String seriesName_) {
        this.seriesName_ = seriesName_;
    }

    public int getSeriesId() {
        return seriesId_;
    }

    public void setSeriesId(int seriesId_) {
        this.seriesId_ = seriesId_;
    }


    public String getModelName() {
        return modelName_;
    }

    public void setModelName(String modelName_) {
        this.modelName_ = modelName_;
    }

    public int getModelId() {
        return modelId_;
    }

    public void setModelId(int modelId_) {
        this.modelId_ = modelId_;
    }


    public String getRegDate() {
        return regDate_;
    }

    public void setRegDate(String regDate_) {
        this.regDate_ = regDate_;
    }


    public String getMileAge() {
        return mileAge_;
    }

    public void setMileAge(String mileAge_) {
        this.mileAge_ = mileAge_;
    }


    public String getPrePrice() {
        return prePrice_;
    }

    public void setPrePrice(String prePrice_) {
        this.prePrice_ = prePrice_;
    }

    public int getProvinceId() {
        return provinceId_;
    }

    public void setProvinceId(int provinceId_) {
        this.provinceId_ = provinceId_;
    }

    public String getCityName() {
        return cityName_;
    }

    public void setCityName(String cityName_) {
        this.cityName_ = cityName_;
    }

    public int getCityId() {
        return cityId_;
    }

    public void setCityId(int cityId_) {
        this.cityId_ = cityId_;
    }


    public int getMinYear() {
        return minYear_;
    }

    public void setMinYear(int minYear_) {
        this.minYear_ = minYear_;
    }

    public int getMaxYear() {
        return maxYear_;
    }

    public void setMaxYear(int maxYear_) {
        this.maxYear_ = maxYear_;
    }


    public String getSaleRate() {
        return saleRate_;
    }

    public void setSaleRate(String saleRate_) {
        this.saleRate_ = saleRate_;
    }


    public String getSaleDateRange() {
        return saleDateRange_;
    }

    public void setSaleDateRange(String saleDateRange_) {
        this.saleDateRange_ = saleDateRange_;
    }


    public String getUpdateDate() {
        return updateDate_;
    }

    public void setUpdateDate(String updateDate_) {
        this.updateDate_ = updateDate_;
    }

    /**
     * color_ is declared after its accessors, which Java allows; it behaves like the other fields
     * and starts as null.
     */
    public String getColor() {
        return color_;
    }

    public void setColor(String color_) {
        this.color_ = color_;
    }

    private String color_;
}
