/*
 * Carries the car-service page reply: the user's car in CarInfoBean and a list of entry buttons in
 * TopBotton. CarInfoBean holds registration, mileage, valuation, violation and residual-value
 * data, with nested IllegalInfo, ModelBean and ResidualValue types, and boundCar works out from
 * series_id whether a car is bound. TopBotton is the only type here that acts: onClick hands its
 * link to the login-aware router along with need_login and tramTitle. Ten CarInfoBean fields
 * (brand, series, mileage, model id, registration date and year bounds, model name, city, vin)
 * have setters; every other field is read-only after parsing.
 */
package com.privetor.data.service;

import android.content.Context;

import com.privetor.util.CommonUtils;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.nav.RouteBuilder;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarServiceInfo implements Serializable {
    private CarInfoBean car_info;
    private List<TopBotton> topButton;

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public List<TopBotton> getTopButton() {
        return topButton;
    }

    /**
     * The car as the server sends it. Gson leaves object, list and string fields null and number
     * and boolean fields 0 or false when a key is missing, so callers must check lists such as
     * models before reading them.
     */
    public static class CarInfoBean implements Serializable {
        private String brand_id;
        private String series_id;
        private String mile;
        /**
         * model_id is an int and reads 0 when absent, while ModelBean.model_id is a string, so
         * matching a chosen model against this one needs a conversion.
         */
        private int model_id;
        private String reg_date;
        /**
         * The registration year bounds are strings, so any comparison of years must parse them
         * first.
         */
        private String max_reg_year;
        private String min_reg_year;
        private String model_name;
        private String city_name;
        /**
         * flag_illegal reads false and illegal_status reads 0 when the reply leaves them out.
         */
        private boolean flag_illegal;
        private int illegal_status;
        private IllegalInfo illegal_info;
        private String illegal_query_list_link;
        private String pic_url;
        private String series_name;
        private String car_number;
        private List<ModelBean> models;
        private String eval_price;
        /**
         * flagEvalInt is an int that reads 0 when absent, kept beside eval_price, which stays a
         * string.
         */
        private int flagEvalInt;
        private String vin;
        private String residual_value_rank;
        private String brand_name;
        private String city_id;
        /**
         * prov_id is an int while city_id is a string, so the two ids need different handling when
         * compared or sent on.
         */
        private int prov_id;
        private List<ResidualValue> residual_value_list;

        /**
         * engine_no and prov_Name have getters only, so they keep the values parsed from the
         * reply.
         */
        private String engine_no;
        private String prov_Name;

        public String getEngine_no() {
            return engine_no;
        }

        public String getProv_Name() {
            return prov_Name;
        }

        /**
         * 已绑定爱车：车系已知
         */
        public boolean boundCar() {
            // Both checks are needed because a series_id of "0" is not empty but still counts as
            // unbound; "0" gives false and "512" gives true. && runs the equals check only after
            // isNotEmpty passes, and "0".equals is itself null-safe.
            return CommonUtils.isNotEmpty(series_id) && !"0".equals(series_id);
        }

        /**
         * 违章统计：条数、扣分、罚款
         */
        public static class IllegalInfo implements Serializable {
            /**
             * count and score are ints that read 0 when the reply omits them, while amount stays a
             * string as sent.
             */
            private int count;
            private int score;
            private String amount;

            public int getCount() {
                return count;
            }

            public int getScore() {
                return score;
            }

            public String getAmount() {
                return amount;
            }
        }

        /**
         * 待确认的车型：名称、指导价（万）
         */
        public static class ModelBean implements Serializable {
            /**
             * model_id is a string here, unlike the int model_id of the enclosing CarInfoBean.
             */
            private String model_id;
            private String model_name;
            private String model_price;

            public String getModel_id() {
                return model_id;
            }

            public String getModel_name() {
                return model_name;
            }

            public String getModel_price() {
                return model_price;
            }
        }

        /**
         * 残值走势的一个点：价格（万）与日期
         */
        public static class ResidualValue implements Serializable {
            /**
             * Both price and date are strings, so a trend chart has to parse them before plotting.
             */
            private String price;
            private String date;

            public String getPrice() {
                return price;
            }

            public String getDate() {
                return date;
            }
        }

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public String getMile() {
            return mile;
        }

        public void setMile(String mile) {
            this.mile = mile;
        }

        public int getModel_id() {
            return model_id;
        }

        public void setModel_id(int model_id) {
            this.model_id = model_id;
        }

        public String getReg_date() {
            return reg_date;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public boolean isFlag_illegal() {
            return flag_illegal;
        }

        public int getIllegal_status() {
            return illegal_status;
        }

        public IllegalInfo getIllegal_info() {
            return illegal_info;
        }

        public String getIllegal_query_list_link() {
            return illegal_query_list_link;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getSeries_name() {
            return series_name;
        }

        public String getCar_number() {
            return car_number;
        }

        public List<ModelBean> getModels() {
            return models;
        }

        public String getEval_price() {
            return eval_price;
        }

        public int getFlagEvalInt() {
            return flagEvalInt;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getResidual_value_rank() {
            return residual_value_rank;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public int getProv_id() {
            return prov_id;
        }

        public List<ResidualValue> getResidual_value_list() {
            return residual_value_list;
        }
    }

    /**
     * One service entry: an icon, tip and title to show, a link to open and whether login is
     * needed first.
     */
    public static class TopBotton implements Serializable {
        private String link;
        /**
         * need_login reads false when the reply omits it and is handed to routeWithLogin
         * unchanged.
         */
        private boolean need_login;

        /**
         * 点击服务入口：按链接跳转，need_login 时先登录
         */
        public void onClick(Context context) {
            // With no context, or with a link that CommonUtils.isBlank rejects, the click does
            // nothing, so the router is never given an empty URL.
            if (context == null || CommonUtils.isBlank(link)) {
                return;
            }
            // tramTitle is declared below this method, which Java allows, and holds whatever Gson
            // parsed by the time of the click.
            LoginRouteKt.routeWithLogin(RouteBuilder.Companion.with(context).url(link), need_login, tramTitle);
        }

        private String icon;
        private String tip;
        private String tramTitle;

        public String getIcon() {
            return icon;
        }

        public String getTip() {
            return tip;
        }

        public String getTramTitle() {
            return tramTitle;
        }
    }
}
