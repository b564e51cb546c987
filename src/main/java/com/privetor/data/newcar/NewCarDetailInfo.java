/*
 * Holds one car offer's detail as parsed from JSON: model and price fields, car attributes,
 * pictures, share data, recommendation lists, videos and complaint entries. Gson matches fields
 * without @SerializedName by their own names, so the underscore fields must keep those exact
 * names; renaming one silently stops it from being filled. The nested beans follow the same rule.
 * The getters and setters only read and write fields, with no checks.
 */
package com.privetor.data.newcar;

import com.privetor.data.CarBaseInfo;
import com.ralrevel.toc.data.new_car.NewCarComplain;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewCarDetailInfo {

    /**
     * Prices, balance, time and status are kept as the strings sent. Nothing here parses or
     * compares them, so callers must handle null and any format.
     */
    private String model_id;
    private String model_name;
    private String price;
    private String car_price;
    private String balance;
    private String publish_time;
    private String contact_mobile;
    private String status;
    private String notice_msg;
    private String trend;
    private CarInfoBean car_info;
    private String desc;
    /**
     * Reads the video_info key into a camelCase field. The element type is the VideoInfo nested in
     * CarBaseInfo.
     */
    @SerializedName("video_info")
    private List<CarBaseInfo.VideoInfo> videoInfo;
    /**
     * A single string; any structure it carries is not decoded here.
     */
    private String highlight_config;
    private PicUrlsBean pic_urls;
    /**
     * A primitive, so a missing show_install key leaves it false rather than null.
     */
    private boolean show_install;
    private ShareInfoBean share_info;
    /**
     * Both recommendation lists reuse the sale-list row type, so each entry is read with that
     * type's key mapping, for example balance into reducePrice.
     */
    private List<NewCarSaleItem.ListInfo> recommend_series;
    private List<NewCarSaleItem.ListInfo> recommend_price;
    @SerializedName("series_url")
    private String seriesUrl;
    @SerializedName("series_name")
    private String seriesName;
    @SerializedName("series_complain_url")
    private String seriesComplainUrl;
    /**
     * The typical_complain key lands in newCarComplain, whose name differs from the key, so search
     * by the key when tracing it.
     */
    @SerializedName("typical_complain")
    private List<NewCarComplain> newCarComplain;

    /**
     * Null when video_info is missing; an empty JSON array gives an empty list.
     */
    public List<CarBaseInfo.VideoInfo> getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(List<CarBaseInfo.VideoInfo> videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getSeriesUrl() {
        return seriesUrl;
    }

    public void setSeriesUrl(String seriesUrl) {
        this.seriesUrl = seriesUrl;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesComplainUrl() {
        return seriesComplainUrl;
    }

    public void setSeriesComplainUrl(String seriesComplainUrl) {
        this.seriesComplainUrl = seriesComplainUrl;
    }

    /**
     * Holds the list filled from typical_complain, or null if that key was absent.
     */
    public List<NewCarComplain> getNewCarComplain() {
        return newCarComplain;
    }

    public void setNewCarComplain(List<NewCarComplain> newCarComplain) {
        this.newCarComplain = newCarComplain;
    }

    public String getTrend() {
        return trend;
    }

    public void setTrend(String trend) {
        this.trend = trend;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCar_price() {
        return car_price;
    }

    public void setCar_price(String car_price) {
        this.car_price = car_price;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHighlight_config() {
        return highlight_config;
    }

    public void setHighlight_config(String highlight_config) {
        this.highlight_config = highlight_config;
    }

    public PicUrlsBean getPic_urls() {
        return pic_urls;
    }

    public void setPic_urls(PicUrlsBean pic_urls) {
        this.pic_urls = pic_urls;
    }

    public boolean isShow_install() {
        return show_install;
    }

    public void setShow_install(boolean show_install) {
        this.show_install = show_install;
    }

    public String getContact_mobile() {
        return contact_mobile;
    }

    public void setContact_mobile(String contact_mobile) {
        this.contact_mobile = contact_mobile;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoBean share_info) {
        this.share_info = share_info;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNotice_msg() {
        return notice_msg;
    }

    public void setNotice_msg(String notice_msg) {
        this.notice_msg = notice_msg;
    }

    /**
     * Both recommendation getters return the stored list itself, so changes a caller makes show up
     * in this object.
     */
    public List<NewCarSaleItem.ListInfo> getRecommend_series() {
        return recommend_series;
    }

    public void setRecommend_series(List<NewCarSaleItem.ListInfo> recommend_series) {
        this.recommend_series = recommend_series;
    }

    public List<NewCarSaleItem.ListInfo> getRecommend_price() {
        return recommend_price;
    }

    public void setRecommend_price(List<NewCarSaleItem.ListInfo> recommend_price) {
        this.recommend_price = recommend_price;
    }

    /**
     * Car attributes under car_info. All six are strings matched to JSON by field name.
     */
    public static class CarInfoBean {
        private String general_color;
        private String interior_color;
        private String location;
        private String sale_locations;
        private String stock_type;
        /**
         * delivery_day stays a string; no number is parsed from it.
         */
        private String delivery_day;

        public String getGeneral_color() {
            return general_color;
        }

        public void setGeneral_color(String general_color) {
            this.general_color = general_color;
        }

        public String getInterior_color() {
            return interior_color;
        }

        public void setInterior_color(String interior_color) {
            this.interior_color = interior_color;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getSale_locations() {
            return sale_locations;
        }

        public void setSale_locations(String sale_locations) {
            this.sale_locations = sale_locations;
        }

        public String getStock_type() {
            return stock_type;
        }

        public void setStock_type(String stock_type) {
            this.stock_type = stock_type;
        }

        public String getDelivery_day() {
            return delivery_day;
        }

        public void setDelivery_day(String delivery_day) {
            this.delivery_day = delivery_day;
        }
    }

    /**
     * Pictures under pic_urls: a message string and a list of strings. list is null when the key
     * is absent.
     */
    public static class PicUrlsBean {

        private String msg;
        private List<String> list;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * Returns the stored list, not a copy.
         */
        public List<String> getList() {
            return list;
        }

        public void setList(List<String> list) {
            this.list = list;
        }
    }

    /**
     * Data under share_info: picture, title, subtitle and url strings, each matched by field name.
     */
    public static class ShareInfoBean {
        private String car_pic;
        private String title;
        private String sub_title;
        private String url;

        public String getCar_pic() {
            return car_pic;
        }

        public void setCar_pic(String car_pic) {
            this.car_pic = car_pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
