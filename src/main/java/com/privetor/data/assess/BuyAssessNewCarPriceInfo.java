package com.privetor.data.assess;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class BuyAssessNewCarPriceInfo implements Serializable {
    private List<ListInfo> list;
    private String saleDateRange;
    private String dealerSaleDays;
    private String personSaleDays;
    private String price;
    private String year;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    public String getSaleDateRange() {
        return saleDateRange;
    }

    public void setSaleDateRange(String saleDateRange) {
        this.saleDateRange = saleDateRange;
    }

    public String getDealerSaleDays() {
        return dealerSaleDays;
    }

    public void setDealerSaleDays(String dealerSaleDays) {
        this.dealerSaleDays = dealerSaleDays;
    }

    public String getPersonSaleDays() {
        return personSaleDays;
    }

    public void setPersonSaleDays(String personSaleDays) {
        this.personSaleDays = personSaleDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public static class ListInfo implements Serializable {
        private String name;
        private String value;
        private String carPic;
        private String stick;
        private String modelName;
        private String carPrice;
        private String locationInfo;
        private String price;
        private String publishTime;
        private String trend;
        private String reducePrice;
        private int position;
        private String count;
        private String couponPkgId;
        private String metaData;
        private String data;
        private String couponInfo;
        private String title;
        private String carId;
        private String address;
        private String workHours;
        private String distance;
        private String tel;
        private boolean nullOrEmpty;
        private String latitude;
        private String longitude;
        private String type;
        private String pic;
        private String subTitle;
        private String priceRange;
        private String lowPriceLink;
        private String modelLink;
        private String coupon_id;
        private String minus_price;
        private String end_date;
        private String seriesName;
        private String picUrl;
        private String seriesId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCarPic() {
            return carPic;
        }

        public void setCarPic(String carPic) {
            this.carPic = carPic;
        }

        public String getStick() {
            return stick;
        }

        public void setStick(String stick) {
            this.stick = stick;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getCarPrice() {
            return carPrice;
        }

        public void setCarPrice(String carPrice) {
            this.carPrice = carPrice;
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

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getTrend() {
            return trend;
        }

        public void setTrend(String trend) {
            this.trend = trend;
        }

        public String getReducePrice() {
            return reducePrice;
        }

        public void setReducePrice(String reducePrice) {
            this.reducePrice = reducePrice;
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

        public void setCount(String count) {
            this.count = count;
        }

        public String getCouponPkgId() {
            return couponPkgId;
        }

        public void setCouponPkgId(String couponPkgId) {
            this.couponPkgId = couponPkgId;
        }

        public String getMetaData() {
            return metaData;
        }

        public void setMetaData(String metaData) {
            this.metaData = metaData;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getCouponInfo() {
            return couponInfo;
        }

        public void setCouponInfo(String couponInfo) {
            this.couponInfo = couponInfo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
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

        public void setWorkHours(String workHours) {
            this.workHours = workHours;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public boolean isNullOrEmpty() {
            return nullOrEmpty;
        }

        public void setNullOrEmpty(boolean nullOrEmpty) {
            this.nullOrEmpty = nullOrEmpty;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public String getLowPriceLink() {
            return lowPriceLink;
        }

        public void setLowPriceLink(String lowPriceLink) {
            this.lowPriceLink = lowPriceLink;
        }

        public String getModelLink() {
            return modelLink;
        }

        public void setModelLink(String modelLink) {
            this.modelLink = modelLink;
        }

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public String getMinus_price() {
            return minus_price;
        }

        public void setMinus_price(String minus_price) {
            this.minus_price = minus_price;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }
    }
}
