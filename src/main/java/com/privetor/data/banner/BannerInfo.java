/*
 * Carries banner lists for many placements in the app, one List of BannerBean per placement, plus
 * string constants naming each placement. Every constant's value equals the name of one list
 * field, so a constant identifies which field holds that placement's banners. Callers read a
 * placement's banners through the getters or, for the two public fields, directly. Each BannerBean
 * holds an image, a target link, a login requirement value, and ad and event objects.
 */
package com.privetor.data.banner;

import com.privetor.data.GetADResultBean;
import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so an instance can be written with Java serialization; all its list
 * fields and their BannerBean elements are included.
 */
public class BannerInfo implements Serializable {
    /**
     * Each of the 21 constants has exactly the value of one list field's name below;
     * HOME_TOP_BANNER is the only one whose constant name differs from its value, which is
     * home_top.
     */
    public static final String HOME_MIDDLE_BANNER = "home_middle_banner";
    public static final String DISCOVERY_TOP = "discovery_top";
    public static final String DISCOVERY_MIDDLE = "discovery_middle";
    public static final String COMP_VEHICLE_QUERY_TOP = "comp_vehicle_query_top";//车辆综合查询处的banner
    public static final String USER_CENTER_TOP = "user_center_top";
    public static final String VIN_QUERY_TOP = "vin_query_top";
    public static final String DISHONEST_TOP = "dishonest_top";
    public static final String INSURANCE_QUERY_TOP = "insurance_query_top";
    public static final String MTNC_QUERY_TOP = "mtnc_query_top";//维修保养查询
    public static final String SALE_CAR_TOP = "sale_car_top";
    public static final String CAR_INFO_TOP = "car_info_top";
    public static final String CAR_OWNER_LOAN_TOP = "car_owner_loan_top";
    public static final String CAR_MORTGAGE_TOP = "car_mortgage_top";
    public static final String ACCIDENT_TOP = "accident_top";//出险记录查询
    public static final String HOME_TOP_BANNER = "home_top";
    public static final String ACCURATE_PRICING_TOP = "accurate_pricing_top";
    public static final String HISTORY_PRICING_TOP = "history_pricing_top";
    public static final String ENABLE_SALE_TOP = "enable_sale_top";
    public static final String QUERY_RESIDUAL_RATE = "query_residual_rate";
    public static final String EVAL_PRICE_MIDDLE = "eval_price_middle";
    public static final String YOUR_CHE = "your_che";
    /**
     * Each list stays null until it is set, so a getter returns null for a placement with no
     * banners rather than an empty list, and callers must check before iterating.
     */
    private List<BannerBean> home_middle_banner;
    private List<BannerBean> discovery_top;
    private List<BannerBean> discovery_middle;
    private List<BannerBean> home_top;
    private List<BannerBean> user_center_top;
    private List<BannerBean> dishonest_top;
    private List<BannerBean> insurance_query_top;
    private List<BannerBean> vin_query_top;
    private List<BannerBean> comp_vehicle_query_top;
    private List<BannerBean> mtnc_query_top;
    private List<BannerBean> accident_top;
    private List<BannerBean> sale_car_top;
    private List<BannerBean> car_info_top;
    private List<BannerBean> car_owner_loan_top;
    private List<BannerBean> car_mortgage_top;
    private List<BannerBean> accurate_pricing_top;
    private List<BannerBean> history_pricing_top;
    private List<BannerBean> enable_sale_top;
    private List<BannerBean> query_residual_rate;
    /**
     * Declared public, unlike most of the lists, so it can be read or assigned without accessors;
     * it also has a getter below.
     */
    public List<BannerBean> eval_price_middle;
    /**
     * Public and reachable only by direct field access, since this class declares no getter or
     * setter for it.
     */
    public List<BannerBean> your_che;

    public List<BannerBean> getHome_top() {
        return home_top;
    }

    /**
     * Stores the passed list reference rather than a copy, so later changes made to that list by
     * the caller show up through the getter.
     */
    public void setHome_top(List<BannerBean> home_top) {
        this.home_top = home_top;
    }

    public List<BannerBean> getHome_middle_banner() {
        return home_middle_banner;
    }

    public void setHome_middle_banner(List<BannerBean> home_middle_banner) {
        this.home_middle_banner = home_middle_banner;
    }

    public List<BannerBean> getUser_center_top() {
        return user_center_top;
    }

    public void setUser_center_top(List<BannerBean> user_center_top) {
        this.user_center_top = user_center_top;
    }

    public List<BannerBean> getDishonest_top() {
        return dishonest_top;
    }

    public void setDishonest_top(List<BannerBean> dishonest_top) {
        this.dishonest_top = dishonest_top;
    }

    public List<BannerBean> getCar_info_top() {
        return car_info_top;
    }

    public void setCar_info_top(List<BannerBean> car_info_top) {
        this.car_info_top = car_info_top;
    }

    public List<BannerBean> getCar_mortgage_top() {
        return car_mortgage_top;
    }

    public void setCar_mortgage_top(List<BannerBean> car_mortgage_top) {
        this.car_mortgage_top = car_mortgage_top;
    }

    public List<BannerBean> getAccident_top() {
        return accident_top;
    }

    public void setAccident_top(List<BannerBean> accident_top) {
        this.accident_top = accident_top;
    }

    public List<BannerBean> getComp_vehicle_query_top() {
        return comp_vehicle_query_top;
    }

    public void setComp_vehicle_query_top(List<BannerBean> comp_vehicle_query_top) {
        this.comp_vehicle_query_top = comp_vehicle_query_top;
    }

    public List<BannerBean> getCar_owner_loan_top() {
        return car_owner_loan_top;
    }

    public void setCar_owner_loan_top(List<BannerBean> car_owner_loan_top) {
        this.car_owner_loan_top = car_owner_loan_top;
    }

    public List<BannerBean> getQuery_residual_rate() {
        return query_residual_rate;
    }

    public void setQuery_residual_rate(List<BannerBean> query_residual_rate) {
        this.query_residual_rate = query_residual_rate;
    }

    public List<BannerBean> getDiscovery_middle() {
        return discovery_middle;
    }

    public void setDiscovery_middle(List<BannerBean> discovery_middle) {
        this.discovery_middle = discovery_middle;
    }

    public List<BannerBean> getHistory_pricing_top() {
        return history_pricing_top;
    }

    public void setHistory_pricing_top(List<BannerBean> history_pricing_top) {
        this.history_pricing_top = history_pricing_top;
    }

    public List<BannerBean> getEnable_sale_top() {
        return enable_sale_top;
    }

    public void setEnable_sale_top(List<BannerBean> enable_sale_top) {
        this.enable_sale_top = enable_sale_top;
    }

    public List<BannerBean> getMtnc_query_top() {
        return mtnc_query_top;
    }

    public void setMtnc_query_top(List<BannerBean> mtnc_query_top) {
        this.mtnc_query_top = mtnc_query_top;
    }

    public List<BannerBean> getInsurance_query_top() {
        return insurance_query_top;
    }

    public void setInsurance_query_top(List<BannerBean> insurance_query_top) {
        this.insurance_query_top = insurance_query_top;
    }

    public List<BannerBean> getVin_query_top() {
        return vin_query_top;
    }

    public void setVin_query_top(List<BannerBean> vin_query_top) {
        this.vin_query_top = vin_query_top;
    }

    public List<BannerBean> getSale_car_top() {
        return sale_car_top;
    }

    public void setSale_car_top(List<BannerBean> sale_car_top) {
        this.sale_car_top = sale_car_top;
    }

    public List<BannerBean> getDiscovery_top() {
        return discovery_top;
    }

    public void setDiscovery_top(List<BannerBean> discovery_top) {
        this.discovery_top = discovery_top;
    }

    public List<BannerBean> getAccurate_pricing_top() {
        return accurate_pricing_top;
    }

    public void setAccurate_pricing_top(List<BannerBean> accurate_pricing_top) {
        this.accurate_pricing_top = accurate_pricing_top;
    }

    /**
     * Returns the same public field that callers may also reach directly, so both paths see the
     * same list object.
     */
    public List<BannerBean> getEval_price_middle() {
        return eval_price_middle;
    }

    /**
     * Java serialization of a BannerInfo writes every BannerBean in its lists, so this class
     * implements Serializable too; its ads_info and event fields are written along with it.
     */
    public static class BannerBean implements Serializable {
        private String image_url;
        private String link;
        /**
         * Stored as an int rather than a boolean; this class does not decide which values mean
         * that login is needed.
         */
        private int need_login;
        /**
         * Nothing here requires this to be set, so it may be null.
         */
        private GetADResultBean.ADBean ads_info;
        private HomeZhugeEvent event;

        public GetADResultBean.ADBean getAds_info() {
            return ads_info;
        }

        public void setAds_info(GetADResultBean.ADBean ads_info) {
            this.ads_info = ads_info;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getNeed_login() {
            return need_login;
        }

        public void setNeed_login(int need_login) {
            this.need_login = need_login;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        /**
         * Returns image_url, so logging or concatenating a bean shows only its image address; when
         * image_url is null, string concatenation renders it as "null".
         */
        @Override
        public String toString() {
            return image_url;
        }
    }
}
