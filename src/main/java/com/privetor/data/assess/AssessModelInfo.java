package com.privetor.data.assess;

import com.privetor.data.vin.VinResultInfo;

import java.io.Serializable;

/**
 * A car model picked through a VIN, sent back to the valuation page that asked for it. type is
 * the "fromDj" code of that page.
 */
public class AssessModelInfo implements Serializable {
    private int type;
    private String vin;
    private String brand_id;
    private String brand_name;
    private String series_id;
    private String series_name;
    private String model_id;
    private String model_name;
    private int min_reg_year;
    private int max_reg_year;
    private int min_make_year;
    private int max_make_year;

    public AssessModelInfo(int type) {
        this.type = type;
    }

    /**
     * The "fromDj" codes 1 to 4 belong to the pricing pages (1 to 3 valuation, 4 keep-sell pricing).
     */
    public static boolean isFromAssess(int fromDj) {
        return fromDj >= 1 && fromDj <= 4;
    }

    /**
     * Takes the ids, names and years of the matched model.
     */
    public AssessModelInfo copyModelData(VinResultInfo info) {
        brand_id = info.getBrand_id();
        brand_name = info.getBrand_name();
        series_id = info.getSeries_id();
        series_name = info.getSeries_name();
        model_id = info.getModel_id();
        model_name = info.getModel_name();
        min_reg_year = info.getMin_reg_year();
        max_reg_year = info.getMax_reg_year();
        min_make_year = info.getMin_make_year();
        max_make_year = info.getMax_make_year();
        return this;
    }

    public int getType() {
        return type;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public int getMin_reg_year() {
        return min_reg_year;
    }

    public int getMax_reg_year() {
        return max_reg_year;
    }

    public int getMin_make_year() {
        return min_make_year;
    }

    public int getMax_make_year() {
        return max_make_year;
    }
}
