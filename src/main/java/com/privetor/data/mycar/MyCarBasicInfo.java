package com.privetor.data.mycar;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MyCarBasicInfo implements Serializable {
    private com.privetor.data.service.CarServiceInfo.CarInfoBean car_info;
    private String illegal_query_list_link;

    public com.privetor.data.service.CarServiceInfo.CarInfoBean getCar_info() {
        return car_info;
    }

    public void setCar_info(com.privetor.data.service.CarServiceInfo.CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public String getIllegal_query_list_link() {
        return illegal_query_list_link;
    }

    public void setIllegal_query_list_link(String illegal_query_list_link) {
        this.illegal_query_list_link = illegal_query_list_link;
    }

    public static class CarInfoBean implements Serializable {
        private String brand_id;
        private String series_id;
        private String mile;
        private String model_id;
        private String reg_date;
        private String max_reg_year;
        private String min_reg_year;
        private String model_name;
        private String city_name;
        private boolean flag_illegal;
        private int illegal_status;
        private String illegal_info;
        private String illegal_query_list_link;
        private String pic_url;
        private String series_name;
        private String car_number;
        private String models;
        private String eval_price;
        private String flagEvalInt;
        private String vin;
        private String residual_value_rank;
        private String brand_name;
        private String city_id;
        private String prov_id;
        private String residual_value_list;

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

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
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

        public void setFlag_illegal(boolean flag_illegal) {
            this.flag_illegal = flag_illegal;
        }

        public int getIllegal_status() {
            return illegal_status;
        }

        public void setIllegal_status(int illegal_status) {
            this.illegal_status = illegal_status;
        }

        public String getIllegal_info() {
            return illegal_info;
        }

        public void setIllegal_info(String illegal_info) {
            this.illegal_info = illegal_info;
        }

        public String getIllegal_query_list_link() {
            return illegal_query_list_link;
        }

        public void setIllegal_query_list_link(String illegal_query_list_link) {
            this.illegal_query_list_link = illegal_query_list_link;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getCar_number() {
            return car_number;
        }

        public void setCar_number(String car_number) {
            this.car_number = car_number;
        }

        public String getModels() {
            return models;
        }

        public void setModels(String models) {
            this.models = models;
        }

        public String getEval_price() {
            return eval_price;
        }

        public void setEval_price(String eval_price) {
            this.eval_price = eval_price;
        }

        public String getFlagEvalInt() {
            return flagEvalInt;
        }

        public void setFlagEvalInt(String flagEvalInt) {
            this.flagEvalInt = flagEvalInt;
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

        public void setResidual_value_rank(String residual_value_rank) {
            this.residual_value_rank = residual_value_rank;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public String getProv_id() {
            return prov_id;
        }

        public void setProv_id(String prov_id) {
            this.prov_id = prov_id;
        }

        /** The car has a VIN or plate number (the part beyond model, city, date and mileage). */
        public boolean hasSupplement() {
            return vin != null && !vin.isEmpty() || car_number != null && !car_number.isEmpty();
        }

        public String getResidual_value_list() {
            return residual_value_list;
        }

        public void setResidual_value_list(String residual_value_list) {
            this.residual_value_list = residual_value_list;
        }
    }

    public static class DealerInfo implements Serializable {
        private String icon;
        private String text;
        private String tel;
        private String headImg;
        private String nickName;
        private String cityInfo;
        private boolean owner;
        private String shareInfo;
        private String videoCount;
        private String carUrl;
        private String carId;
        private String carSourceName;
        private String carSource;
        private String dealerTel;
        private boolean thirdPartyDealer;
        private String columnId;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getCityInfo() {
            return cityInfo;
        }

        public void setCityInfo(String cityInfo) {
            this.cityInfo = cityInfo;
        }

        public boolean isOwner() {
            return owner;
        }

        public void setOwner(boolean owner) {
            this.owner = owner;
        }

        public String getShareInfo() {
            return shareInfo;
        }

        public void setShareInfo(String shareInfo) {
            this.shareInfo = shareInfo;
        }

        public String getVideoCount() {
            return videoCount;
        }

        public void setVideoCount(String videoCount) {
            this.videoCount = videoCount;
        }

        public String getCarUrl() {
            return carUrl;
        }

        public void setCarUrl(String carUrl) {
            this.carUrl = carUrl;
        }

        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public String getCarSourceName() {
            return carSourceName;
        }

        public void setCarSourceName(String carSourceName) {
            this.carSourceName = carSourceName;
        }

        public String getCarSource() {
            return carSource;
        }

        public void setCarSource(String carSource) {
            this.carSource = carSource;
        }

        public String getDealerTel() {
            return dealerTel;
        }

        public void setDealerTel(String dealerTel) {
            this.dealerTel = dealerTel;
        }

        public boolean isThirdPartyDealer() {
            return thirdPartyDealer;
        }

        public void setThirdPartyDealer(boolean thirdPartyDealer) {
            this.thirdPartyDealer = thirdPartyDealer;
        }

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }
    }
}
