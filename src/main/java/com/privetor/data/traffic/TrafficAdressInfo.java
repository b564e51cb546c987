/*
 * Wraps a list of entries that each combine coupon-package fields (name, price, count, package id,
 * coupon info, title, position) with a place (address, work hours, distance, phone, latitude and
 * longitude) and a car series with its picture. Distance and coordinates are strings, so they must
 * be parsed before any map use or arithmetic. Only name, position and address can be set after
 * parsing, and Gson leaves absent strings null.
 */
package com.privetor.data.traffic;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TrafficAdressInfo implements Serializable {
    private List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public static class ListInfo implements Serializable {
        private String name;
        private String price;
        /**
         * position is an int that reads 0 when the reply omits it and can be set later through
         * setPosition.
         */
        private int position;
        private String count;
        private String couponPkgId;
        private String data;
        /**
         * couponInfo is a plain string here, while BuyCouponInfo.ListInfo holds a MyCouponBean
         * under the same name.
         */
        private String couponInfo;
        private String title;
        private String address;
        private String workHours;
        private String distance;
        private String tel;
        /**
         * latitude and longitude come as strings and may be null, so parse them with a fallback
         * before use.
         */
        private String latitude;
        private String longitude;
        private String seriesName;
        private String picUrl;
        private String seriesId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getCount() {
            return count;
        }

        public String getCouponPkgId() {
            return couponPkgId;
        }

        public String getCouponInfo() {
            return couponInfo;
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getWorkHours() {
            return workHours;
        }

        public String getDistance() {
            return distance;
        }

        public String getTel() {
            return tel;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getSeriesId() {
            return seriesId;
        }
    }
}
