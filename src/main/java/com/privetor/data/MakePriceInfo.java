/*
 * Carries a car price reply. It holds the city, the model in a ModelInfoBean, and the car's
 * traits, most of them paired with a tip string. It also holds the c2b and b2c prices with their
 * low and high bounds, share texts, and a list of StockBean counts. The outer class has getters
 * only. Within the nested types, only ModelInfoBean lets name and id be set after parsing.
 */
package com.privetor.data;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MakePriceInfo implements Serializable {
    private String city_name;
    /**
     * c2b_price and b2c_price are doubles. A missing member stays 0.0 instead of null, so 0 cannot
     * be told apart from an absent price.
     */
    private double c2b_price;
    private String city;
    private ModelInfoBean modelInfo;
    private String share_url;
    private String share_title;
    private String share_img;
    private String share_text;
    private double b2c_price;
    private String report_time;
    private String prov;
    /**
     * mile, reg_year and reg_month are strings as sent, so parse them before comparing or
     * computing.
     */
    private String mile;
    private String reg_year;
    private String reg_month;
    private String tip;
    /**
     * This member reuses CarBaseInfo.NewCarPriceLabel, so any change to that nested type also
     * changes how this member parses.
     */
    private CarBaseInfo.NewCarPriceLabel new_car_price_label;
    private String color;
    private String make_date;
    /**
     * transferTimes uses camel case while most members here use snake case. Gson matches field
     * names exactly, so renaming the field changes which member it reads.
     */
    private String transferTimes;
    private String car_type_name;
    private String car_type;
    /**
     * stock is null when the reply has no stock member. Each StockBean pairs an update time with a
     * count, both strings.
     */
    private List<StockBean> stock;
    /**
     * These are the low and high bounds of each of the two prices. Like the prices, they are
     * doubles that default to 0.0 when absent. Nothing here checks that low does not exceed high
     * or that a price lies between its bounds.
     */
    private double low_c2b_price;
    private double high_c2b_price;
    private double low_b2c_price;
    private double high_b2c_price;
    /**
     * Each of these tip strings goes with the trait it is named after: new car price, registration
     * date, mileage, transfer times, colour, hot level, car type, surface, interior and work
     * state. tip itself is a separate general string.
     */
    private String new_car_price_tip;
    private String reg_date_tip;
    private String mile_tip;
    private String transfer_times_tip;
    private String color_tip;
    private String hot_level_tip;
    private String car_type_tip;
    private String surface;
    private String surface_tip;
    private String interior;
    private String interior_tip;
    /**
     * workState and evalResult also use camel case beside work_state_tip. Keep each spelling,
     * because Gson reads members by these exact names.
     */
    private String workState;
    private String work_state_tip;
    private String evalResult;
    private String log_id;

    public String getCity_name() {
        return city_name;
    }

    public double getC2b_price() {
        return c2b_price;
    }

    public String getCity() {
        return city;
    }

    public ModelInfoBean getModelInfo() {
        return modelInfo;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getShare_text() {
        return share_text;
    }

    public double getB2c_price() {
        return b2c_price;
    }

    public String getReport_time() {
        return report_time;
    }

    public String getProv() {
        return prov;
    }

    public String getMile() {
        return mile;
    }

    public String getReg_year() {
        return reg_year;
    }

    public String getReg_month() {
        return reg_month;
    }

    public String getTip() {
        return tip;
    }

    public CarBaseInfo.NewCarPriceLabel getNew_car_price_label() {
        return new_car_price_label;
    }

    public String getColor() {
        return color;
    }

    public String getMake_date() {
        return make_date;
    }

    public String getTransferTimes() {
        return transferTimes;
    }

    public String getCar_type_name() {
        return car_type_name;
    }

    public String getCar_type() {
        return car_type;
    }

    public List<StockBean> getStock() {
        return stock;
    }

    public double getLow_c2b_price() {
        return low_c2b_price;
    }

    public double getHigh_c2b_price() {
        return high_c2b_price;
    }

    public double getLow_b2c_price() {
        return low_b2c_price;
    }

    public double getHigh_b2c_price() {
        return high_b2c_price;
    }

    public String getNew_car_price_tip() {
        return new_car_price_tip;
    }

    public String getReg_date_tip() {
        return reg_date_tip;
    }

    public String getMile_tip() {
        return mile_tip;
    }

    public String getTransfer_times_tip() {
        return transfer_times_tip;
    }

    public String getColor_tip() {
        return color_tip;
    }

    public String getHot_level_tip() {
        return hot_level_tip;
    }

    public String getCar_type_tip() {
        return car_type_tip;
    }

    public String getSurface() {
        return surface;
    }

    public String getSurface_tip() {
        return surface_tip;
    }

    public String getInterior() {
        return interior;
    }

    public String getInterior_tip() {
        return interior_tip;
    }

    public String getWorkState() {
        return workState;
    }

    public String getWork_state_tip() {
        return work_state_tip;
    }

    public String getEvalResult() {
        return evalResult;
    }

    public String getLog_id() {
        return log_id;
    }

    /**
     * The model the price belongs to. Every member is a string, including year, price and the min
     * and max registration years.
     */
    public static class ModelInfoBean implements Serializable {
        private String discharge_standard;

        public String getDischarge_standard() {
            return discharge_standard;
        }

        /**
         * The fields are declared between the getters, but Gson reads them by name wherever they
         * sit.
         */
        private String sname;

        public String getSname() {
            return sname;
        }

        private String brand_name;

        public String getBrand_name() {
            return brand_name;
        }

        private String max_reg_year;

        public String getMax_reg_year() {
            return max_reg_year;
        }

        private String min_reg_year;

        public String getMin_reg_year() {
            return min_reg_year;
        }

        private String name;

        public String getName() {
            return name;
        }

        /**
         * name and id are the only settable members. A caller can therefore patch the model
         * without a new reply.
         */
        public void setName(String name) {
            this.name = name;
        }

        private String bid;
        private String sid;
        private String id;
        private String year;
        private String price;

        public String getBid() {
            return bid;
        }

        public String getSid() {
            return sid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getYear() {
            return year;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * One stock entry: an update time and a count, both kept as strings.
     */
    public static class StockBean implements Serializable {
        private String update_time;
        private String num;

        public String getUpdate_time() {
            return update_time;
        }

        public String getNum() {
            return num;
        }
    }
}
