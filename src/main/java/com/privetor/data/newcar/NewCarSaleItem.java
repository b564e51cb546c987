/*
 * Holds one page of a car sale list parsed from JSON: the rows under list and a max_page_id
 * string. The outer class and its rows both implement Serializable, so a page can go through Java
 * serialization as long as the List implementation it holds is serializable too. @SerializedName
 * sets each field's JSON key.
 */
package com.privetor.data.newcar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewCarSaleItem implements Serializable {
    @SerializedName("list")
    private List<ListInfo> list;
    /**
     * Public and read directly. It stays a raw string, so any paging comparison is up to the
     * caller.
     */
    @SerializedName("max_page_id")
    public String maxPageId;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    /**
     * NewCarDetailInfo's recommendation lists reuse this type, so changing a key here also changes
     * how those lists are read.
     */
    public static class ListInfo implements Serializable {
        /**
         * Public and primitive, so a missing stick key reads as false.
         */
        @SerializedName("stick")
        public boolean stick;
        @SerializedName("car_id")
        private String carId;
        @SerializedName("car_pic")
        private String carPic;
        @SerializedName("model_name")
        private String modelName;
        @SerializedName("color_info")
        private String colorInfo;
        @SerializedName("location_info")
        private String locationInfo;
        @SerializedName("price")
        private String price;
        /**
         * The balance key is stored as reducePrice, so getReducePrice returns the balance value.
         */
        @SerializedName("balance")
        private String reducePrice;
        @SerializedName("publish_time")
        private String publishTime;
        @SerializedName("car_price")
        private String carPrice;
        @SerializedName("trend")
        private String trend;
        /**
         * Kept as the raw string; read it through hasVideo(), since no getter returns it.
         */
        @SerializedName("has_video")
        private String hasVideo;

        /**
         * True only for the exact string "1". null, "0", "true" or " 1" all give false.
         */
        public boolean hasVideo() {
            return "1".equals(hasVideo);
        }

        public void setHasVideo(String hasVideo) {
            this.hasVideo = hasVideo;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getColorInfo() {
            return colorInfo;
        }

        public void setColorInfo(String colorInfo) {
            this.colorInfo = colorInfo;
        }

        public String getLocationInfo() {
            return locationInfo;
        }

        public void setLocationInfo(String locationInfo) {
            this.locationInfo = locationInfo;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getReducePrice() {
            return reducePrice;
        }

        public void setReducePrice(String reducePrice) {
            this.reducePrice = reducePrice;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getCarPic() {
            return carPic;
        }

        public void setCarPic(String carPic) {
            this.carPic = carPic;
        }

        public String getCarPrice() {
            return carPrice;
        }

        public void setCarPrice(String carPrice) {
            this.carPrice = carPrice;
        }

        public String getTrend() {
            return trend;
        }

        public void setTrend(String trend) {
            this.trend = trend;
        }
    }
}
