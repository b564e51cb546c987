/*
 * Holds one home-screen configuration payload: cache version numbers, sell-car view settings and
 * buttons, rating settings, contact strings, advertising image and link, top-picture settings, a
 * maintenceQueryTip block and a list of domains. Three static nested classes group the cache
 * versions, the button entries and the tip fields, and each top-level field is reached through a
 * plain getter and setter pair. Nothing is validated or defaulted beyond Java's own defaults, so
 * objects and lists are null and booleans false until set.
 */
package com.privetor.data;

import com.privetor.data.home.HomeZhugeEvent;

import java.util.List;

public class HomeOnlineInfo {
    /**
     * cache_version is null until set, so reading its versions needs a null check first.
     */
    private CacheVersion cache_version;
    private String c2c_sell_car_view;
    /**
     * The button list field is c2c_home_button, but its accessors are getC2c_home_view and
     * setC2c_home_view; code that reads the field by name must use the field's own name.
     */
    private List<HomeSellCarButton> c2c_home_button;
    /**
     * show_eval_result_ad is a primitive, so it reads false when never set.
     */
    private boolean show_eval_result_ad;
    /**
     * ensure_sale_tel, help_buy_tip and the advertising image and URL are independent Strings with
     * no defaults.
     */
    private String ensure_sale_tel;
    private String help_buy_tip;
    private String pro_advertising_image;
    private String pro_advertising_url;
    private String consumerHotline;

    private String customServiceWechat;

    public String getCustomServiceWechat() {
        return customServiceWechat;
    }

    public void setCustomServiceWechat(String customServiceWechat) {
        this.customServiceWechat = customServiceWechat;
    }

    private boolean ratingEnable;
    private boolean useCustomRating;
    /**
     * ratingIntervaDays is an int and reads 0 when unset; ratingEnable and useCustomRating
     * likewise read false.
     */
    private int ratingIntervaDays;

    public boolean isRatingEnable() {
        return ratingEnable;
    }

    public void setRatingEnable(boolean ratingEnable) {
        this.ratingEnable = ratingEnable;
    }

    public boolean isUseCustomRating() {
        return useCustomRating;
    }

    public void setUseCustomRating(boolean useCustomRating) {
        this.useCustomRating = useCustomRating;
    }

    public int getRatingIntervaDays() {
        return ratingIntervaDays;
    }

    public void setRatingIntervaDays(int ratingIntervaDays) {
        this.ratingIntervaDays = ratingIntervaDays;
    }

    public static class CacheVersion {
        /**
         * Each version is a long starting at 0, so a fresh CacheVersion reports 0 for brand, city
         * selector and sell-car city.
         */
        private long brand;
        private long city_selector;
        private long sell_car_city;


        public long getBrand() {
            return brand;
        }

        public void setBrand(long brand) {
            this.brand = brand;
        }

        public long getCity_selector() {
            return city_selector;
        }

        /**
         * There are two overloads for city_selector. The int one widens its argument to long, so
         * setCity_selector(5) and setCity_selector(5L) store the same value, and a call with an
         * int argument picks this overload.
         */
        public void setCity_selector(int city_selector) {
            this.city_selector = city_selector;
        }
        public void setCity_selector(long city_selector) {
            this.city_selector = city_selector;
        }
        public long getSell_car_city() {
            return sell_car_city;
        }

        public void setSell_car_city(long sell_car_city) {
            this.sell_car_city = sell_car_city;
        }
    }

    public List<HomeSellCarButton> getC2c_home_view() {
        return c2c_home_button;
    }

    public void setC2c_home_view(List<HomeSellCarButton> c2c_home_button) {
        this.c2c_home_button = c2c_home_button;
    }

    /**
     * Static nested button entry: icon, link and content Strings plus an event object, all null
     * until set.
     */
    public static class HomeSellCarButton {
        private String icon;
        private String link;
        private String content;
        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
        public HomeZhugeEvent getZhuge_event() {
            return zhuge_event;
        }

        public void setZhuge_event(HomeZhugeEvent zhuge_event) {
            this.zhuge_event = zhuge_event;
        }

        /**
         * The event field is declared after its accessors and stays null until its setter runs.
         */
        private HomeZhugeEvent zhuge_event;
    }

    public CacheVersion getCache_version() {
        return cache_version;
    }

    public void setCache_version(CacheVersion cache_version) {
        this.cache_version = cache_version;
    }

    public String getC2c_sell_car_view() {
        return c2c_sell_car_view;
    }

    public void setC2c_sell_car_view(String c2c_sell_car_view) {
        this.c2c_sell_car_view = c2c_sell_car_view;
    }

    public boolean isShow_eval_result_ad() {
        return show_eval_result_ad;
    }

    public void setShow_eval_result_ad(boolean show_eval_result_ad) {
        this.show_eval_result_ad = show_eval_result_ad;
    }

    public String getEnsure_sale_tel() {
        return ensure_sale_tel;
    }

    public void setEnsure_sale_tel(String ensure_sale_tel) {
        this.ensure_sale_tel = ensure_sale_tel;
    }

    public String getHelp_buy_tip() {
        return help_buy_tip;
    }

    public void setHelp_buy_tip(String help_buy_tip) {
        this.help_buy_tip = help_buy_tip;
    }

    public String getPro_advertising_image() {
        return pro_advertising_image;
    }

    public void setPro_advertising_image(String pro_advertising_image) {
        this.pro_advertising_image = pro_advertising_image;
    }

    public String getPro_advertising_url() {
        return pro_advertising_url;
    }

    public void setPro_advertising_url(String pro_advertising_url) {
        this.pro_advertising_url = pro_advertising_url;
    }

    public String getConsumerHotline() {
        return consumerHotline;
    }

    public void setConsumerHotline(String consumerHotline) {
        this.consumerHotline = consumerHotline;
    }

    /**
     * The top-picture value and its open flag are separate Strings with no link enforced between
     * them; either may be null on its own.
     */
    private String taocheTopPicture;

    public String getTaocheTopPictureOpen() {
        return taocheTopPictureOpen;
    }

    public void setTaocheTopPictureOpen(String taocheTopPictureOpen) {
        this.taocheTopPictureOpen = taocheTopPictureOpen;
    }

    private String taocheTopPictureOpen;

    public String getTaocheTopPicture() {
        return taocheTopPicture;
    }

    public void setTaocheTopPicture(String taocheTopPicture) {
        this.taocheTopPicture = taocheTopPicture;
    }

    /**
     * maintenceQueryTip is null until set, so reading its fields needs a null check first.
     */
    private MaintenceQueryTipBean maintenceQueryTip;

    public MaintenceQueryTipBean getMaintenceQueryTip() {
        return maintenceQueryTip;
    }

    public void setMaintenceQueryTip(MaintenceQueryTipBean maintenceQueryTip) {
        this.maintenceQueryTip = maintenceQueryTip;
    }
    /**
     * Groups three tip texts, each with a matching red flag, plus can_clicked and is_show; all are
     * Strings, so the flags carry whatever text was set rather than booleans.
     */
    public static class MaintenceQueryTipBean {

        private String tip1;
        private String is_tip1_red;
        private String tip2;
        private String is_tip2_red;
        private String tip3;
        private String is_tip3_red;
        private String can_clicked;
        private String is_show;

        public String getTip1() {
            return tip1;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public String getIs_tip1_red() {
            return is_tip1_red;
        }

        public void setIs_tip1_red(String is_tip1_red) {
            this.is_tip1_red = is_tip1_red;
        }

        public String getTip2() {
            return tip2;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        public String getIs_tip2_red() {
            return is_tip2_red;
        }

        public void setIs_tip2_red(String is_tip2_red) {
            this.is_tip2_red = is_tip2_red;
        }

        public String getTip3() {
            return tip3;
        }

        public void setTip3(String tip3) {
            this.tip3 = tip3;
        }

        public String getIs_tip3_red() {
            return is_tip3_red;
        }

        public void setIs_tip3_red(String is_tip3_red) {
            this.is_tip3_red = is_tip3_red;
        }

        public String getCan_clicked() {
            return can_clicked;
        }

        public void setCan_clicked(String can_clicked) {
            this.can_clicked = can_clicked;
        }

        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }
    }

    /**
     * domains is null until setDomains runs; setDomains keeps the given list reference, so changes
     * to that list show through getDomains.
     */
    private List<String> domains;

    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

}
