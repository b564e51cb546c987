/*
 * Models one used car as fields with almost no logic. The car-level fields cover identity, brand,
 * series and model names, prices, registration and mileage, location, seller and contact data, and
 * pictures and videos. Six nested types add model basics, new-car price, price labels, videos,
 * analysis and market data. Most fields have only a getter, so no method here changes them, and
 * each getter hands back the stored value or reference unchanged. Every nested type declared in
 * this file implements Serializable, so Java serialization of a CarBaseInfo can walk into them.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.List;

/**
 * A car of the used-car listings, as the car detail reply describes it.
 */
public class CarBaseInfo implements Serializable {
    private String id;
    private String title;
    private String name;
    private String brand_id;
    private String brand_name;
    private String series_id;
    private String series_name;
    private String model_id;
    private String model_name;
    /**
     * The listing prices are doubles and read 0.0 when never set. The other types in this file
     * keep prices as strings or, in MarketQuotation, as a float, so convert before comparing them.
     */
    private double price;
    private double eval_price;
    private double vpr;
    /**
     * register_date and reg_year are separate strings, and nothing here derives one from the
     * other.
     */
    private String register_date;
    private String reg_year;
    /**
     * Mileage is kept as text, so parse it before doing any arithmetic on it.
     */
    private String mile_age;
    private String liter;
    private String prov;
    private String provName;
    /**
     * There are three separate city fields: city, city_name and cityName. getCity_name and
     * getCityName read different fields, and only cityName has a setter, so setting it leaves
     * city_name as it was.
     */
    private String city;
    private String city_name;
    private String cityName;
    private String car_source;
    private String source_name;
    private String seller_type;
    private String seller_color_text;
    private String seller_color_solid;
    private String tel;
    private String url;
    private String shared_url;
    /**
     * pic_url holds one picture, while picUrls holds an array. getPicUrls returns the array
     * itself, not a copy, so writing into it changes this car's data.
     */
    private String pic_url;
    private String[] picUrls;
    private String update_time;
    private String transfer_time;
    private String car_desc;
    private String aux_detail;
    private String declare;
    /**
     * These ints read 0 when never set, so a 0 cannot be told apart from a value the reply left
     * out.
     */
    private int service_fee;
    private int imStatus;
    private int qa_flag;
    private int inspected;
    private int enable_contact;
    private int spreadCarDesc;
    private boolean hideLoan;
    private String adId;
    private String identify;
    private SellerListInfo dealer_info;
    /**
     * These object and list fields are null until filled, and their getters return them that way.
     * Check for null before reading into them.
     */
    private ModelBasic modelInfo;
    private NewCarPriceBean newCarPriceBean;
    private NewCarPriceLabel new_car_price_label;
    private List<VideoInfo> videoInfo;
    private CarAnalysis carAnalysis;
    /**
     * marketQuotation is public and has no getter, so it is read and written as a field, unlike
     * its neighbours.
     */
    public MarketQuotation marketQuotation;
    /**
     * has_vin has a getter but no setter and reads false until set; hideLoan behaves the same way.
     */
    private boolean has_vin;

    public boolean isHas_vin() {
        return has_vin;
    }

    public String getId() {
        return id;
    }

    /**
     * This is one of only seven setters, for id, name, cityName, car_source, source_name, tel and
     * url. Every other field of the car can only be read through its getter.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public double getPrice() {
        return price;
    }

    public double getEval_price() {
        return eval_price;
    }

    public double getVpr() {
        return vpr;
    }

    public String getRegister_date() {
        return register_date;
    }

    public String getReg_year() {
        return reg_year;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getLiter() {
        return liter;
    }

    public String getProv() {
        return prov;
    }

    public String getProvName() {
        return provName;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getSeller_type() {
        return seller_type;
    }

    public String getSeller_color_text() {
        return seller_color_text;
    }

    public String getSeller_color_solid() {
        return seller_color_solid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShared_url() {
        return shared_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String[] getPicUrls() {
        return picUrls;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getTransfer_time() {
        return transfer_time;
    }

    public String getCar_desc() {
        return car_desc;
    }

    public String getAux_detail() {
        return aux_detail;
    }

    public String getDeclare() {
        return declare;
    }

    public int getService_fee() {
        return service_fee;
    }

    public int getImStatus() {
        return imStatus;
    }

    public int getQa_flag() {
        return qa_flag;
    }

    public int getInspected() {
        return inspected;
    }

    public int getEnable_contact() {
        return enable_contact;
    }

    public int getSpreadCarDesc() {
        return spreadCarDesc;
    }

    public boolean isHideLoan() {
        return hideLoan;
    }

    public String getAdId() {
        return adId;
    }

    public String getIdentify() {
        return identify;
    }

    public SellerListInfo getDealer_info() {
        return dealer_info;
    }

    public ModelBasic getModelInfo() {
        return modelInfo;
    }

    public NewCarPriceBean getNewCarPriceBean() {
        return newCarPriceBean;
    }

    public NewCarPriceLabel getNew_car_price_label() {
        return new_car_price_label;
    }

    /**
     * Returns the stored list itself, or null if it was never set; no empty list is put in its
     * place.
     */
    public List<VideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public CarAnalysis getCarAnalysis() {
        return carAnalysis;
    }

    /**
     * Keeps every model value as a string, including year, price and the registration year bounds.
     * Numeric use needs parsing and a null check first.
     */
    public static class ModelBasic implements Serializable {
        private String year;
        private String price;
        private String discharge_standard;
        private String gear_type;
        /** Highlighted configurations, a JSON array. */
        private String highlight_config;
        private String level;
        private String min_reg_year;
        private String max_reg_year;

        public String getYear() {
            return year;
        }

        public String getPrice() {
            return price;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public String getGear_type() {
            return gear_type;
        }

        public String getHighlight_config() {
            return highlight_config;
        }

        public String getLevel() {
            return level;
        }

        /**
         * min_reg_year and max_reg_year are strings and are never compared here, so any range
         * check between them belongs to the caller.
         */
        public String getMin_reg_year() {
            return min_reg_year;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }
    }

    /**
     * Holds only the new-car price, as a string, kept apart from the double price of the listing.
     */
    public static class NewCarPriceBean implements Serializable {
        private String price;

        public String getPrice() {
            return price;
        }
    }

    /**
     * Holds two label and price pairs, one and two, plus two int fields, click_able and
     * has_middle_line, each 0 when never set. Fields and getters are interleaved, but each getter
     * reads only its own field.
     */
    public static class NewCarPriceLabel implements Serializable {
        private String label_two_price;

        public String getLabel_two_price() {
            return label_two_price;
        }

        private String label_two;

        public String getLabel_two() {
            return label_two;
        }

        private int click_able;

        public int getClick_able() {
            return click_able;
        }

        private int has_middle_line;

        public int getHas_middle_line() {
            return has_middle_line;
        }

        private String label_one;
        private String label_one_price;

        public String getLabel_one() {
            return label_one;
        }

        public String getLabel_one_price() {
            return label_one_price;
        }
    }

    /**
     * Describes one video by two strings: its path and its thumbs value.
     */
    public static class VideoInfo implements Serializable {
        private String path;
        private String thumbs;

        public String getPath() {
            return path;
        }

        public String getThumbs() {
            return thumbs;
        }
    }

    /**
     * Mixes public fields, read directly, with private fields read through getters. Rank values
     * are ints defaulting to 0, while percent values, price, carAge and mileage are strings.
     */
    public static class CarAnalysis implements Serializable {
        public String percentCarAge;
        public String price;
        public int rankPrice;
        public String percentPrice;
        public boolean hasProblem;
        public String problemContent;
        private String carAge;
        private int costPer;
        private String costPerLevel;
        private String percentCostPer;
        private int rankCostPer;
        private int maintainValue;
        private String percentMaintainValue;
        private int rankMaintainValue;
        private String mileage;
        private String percentMileage;
        private int rankMileage;
        private int rankCarAge;

        public String getCarAge() {
            return carAge;
        }

        public int getCostPer() {
            return costPer;
        }

        public String getCostPerLevel() {
            return costPerLevel;
        }

        public String getPercentCostPer() {
            return percentCostPer;
        }

        public int getRankCostPer() {
            return rankCostPer;
        }

        public int getMaintainValue() {
            return maintainValue;
        }

        public String getPercentMaintainValue() {
            return percentMaintainValue;
        }

        public int getRankMaintainValue() {
            return rankMaintainValue;
        }

        public String getMileage() {
            return mileage;
        }

        public String getPercentMileage() {
            return percentMileage;
        }

        public int getRankMileage() {
            return rankMileage;
        }

        public int getRankCarAge() {
            return rankCarAge;
        }
    }

    /** The market of this car: its final price and how many of its model and series sell. */
    public static class MarketQuotation implements Serializable {
        /**
         * finalPrice is a float, while the car's own prices are doubles. Widening a float such as
         * 12.3f to double prints as 12.300000190734863, so round before showing mixed values.
         */
        public float finalPrice;
        public int sameModelSale;
        public int sameSeriesSale;
    }
}
