/*
 * Gson-mapped holder for a result keyed by a vin string: flags, two lists of ModelListInfo
 * candidates, a verify count and id string, an accuracy message, ButtonInfo entries and Share
 * text. Every nested type is Serializable and, like the outer class, is a plain holder whose
 * setters replace references without copying. The one derived value, getBrandImg, reads the
 * brandId of the first modelList entry to build an image address, and it falls back to a fixed
 * address when modelList is null or empty. Java serialization of an instance also walks the nested
 * objects, including the HomeZhugeEvent of each ButtonInfo.
 */
package com.privetor.data.vin;

import com.privetor.data.home.HomeZhugeEvent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 车型反查bean。
 */
public class VinRecognizeInfo implements Serializable {
    @SerializedName("vin")
    private String vin;
    /**
     * Primitive booleans read false when their key is absent, so an absent key and an explicit
     * false look the same.
     */
    @SerializedName("manual")
    private boolean manual;
    @SerializedName("research")
    private boolean research;
    /**
     * Two separate lists of the same type; nothing here relates them, and only modelList feeds
     * getBrandImg.
     */
    @SerializedName("verify_model_list")
    private List<ModelListInfo> verifyModelList;
    @SerializedName("model_list")
    private List<ModelListInfo> modelList;
    /**
     * Stored as sent; it is not derived from verifyModelList, so the count and the list size can
     * disagree.
     */
    @SerializedName("verify_model_count")
    private int verifyModelCount;
    /**
     * One String rather than a list; this class never splits or parses it.
     */
    @SerializedName("verify_model_ids")
    private String verifyModelIds;
    /**
     * Two independent flags; nothing here makes clickability depend on visibility.
     */
    @SerializedName("show_manual_verify")
    private boolean showManualVerify;
    @SerializedName("manual_verify_clickable")
    private boolean manualVerifyClickable;
    @SerializedName("accuracy_msg")
    private String accuracyMsg;
    /**
     * Null when the key is absent, so callers that iterate it need a null check.
     */
    @SerializedName("detail_button")
    private List<ButtonInfo> detailButton;
    /**
     * Has no annotation, so its key comes from the field name under Gson's naming policy.
     */
    private Share share;

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<ButtonInfo> getDetailButton() {
        return detailButton;
    }

    public void setDetailButton(List<ButtonInfo> detailButton) {
        this.detailButton = detailButton;
    }

    /**
     * Built on each call and never stored, so neither Gson nor Java serialization writes it; only
     * the first model in modelList counts.
     */
    public String getBrandImg(){
        // The null test comes first so that the short-circuit keeps isEmpty from running on a null
        // list.
        if (null!=modelList && !modelList.isEmpty()){
            // The int brandId fills the %s slot as its decimal text, so brandId 35 gives a name
            // ending in b35.jpg; the remaining entries are ignored.
            return String.format("http://assets.autoprice.example/theme/images/brand/large/b%s.jpg",modelList.get(0).getBrandId());
        }else {
            // This fixed fallback is returned for a null or empty modelList, whatever the other
            // fields hold.
            return "https://fezz.autoprice.example/pics/h5/topic-detail/topic_logo@3x.png";
        }
    }

    public Share getShare() {
        return share;
    }

    public void setShare(Share share) {
        this.share = share;
    }

    public List<ModelListInfo> getVerifyModelList() {
        return verifyModelList;
    }

    public void setVerifyModelList(List<ModelListInfo> verifyModelList) {
        this.verifyModelList = verifyModelList;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public int getVerifyModelCount() {
        return verifyModelCount;
    }

    public void setVerifyModelCount(int verifyModelCount) {
        this.verifyModelCount = verifyModelCount;
    }

    public String getVerifyModelIds() {
        return verifyModelIds;
    }

    public void setVerifyModelIds(String verifyModelIds) {
        this.verifyModelIds = verifyModelIds;
    }

    public boolean isResearch() {
        return research;
    }

    public void setResearch(boolean research) {
        this.research = research;
    }

    public boolean isShowManualVerify() {
        return showManualVerify;
    }

    public void setShowManualVerify(boolean showManualVerify) {
        this.showManualVerify = showManualVerify;
    }

    public boolean isManualVerifyClickable() {
        return manualVerifyClickable;
    }

    public void setManualVerifyClickable(boolean manualVerifyClickable) {
        this.manualVerifyClickable = manualVerifyClickable;
    }

    public String getAccuracyMsg() {
        return accuracyMsg;
    }

    public void setAccuracyMsg(String accuracyMsg) {
        this.accuracyMsg = accuracyMsg;
    }

    /**
     * Returns the live list that getBrandImg reads, so adding or removing its first entry changes
     * the image address.
     */
    public List<ModelListInfo> getModelList() {
        return modelList;
    }

    /**
     * Replacing the list, or setting it to null, switches getBrandImg to the new first entry or to
     * the fallback.
     */
    public void setModelList(List<ModelListInfo> modelList) {
        this.modelList = modelList;
    }


    /**
     * Share texts; title and url carry no annotation, so their keys follow Gson's field naming
     * policy.
     */
    public static class Share implements Serializable {
        private String title;
        private String url;
        /**
         * The JSON key is text while the Java name is content, so getContent returns what arrived
         * under text.
         */
        @SerializedName("text")
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One candidate model; the ids, modelYear and accuracy are ints, the price is a double, and
     * most other attributes, including year ranges and dates, are kept as unparsed Strings.
     */
    public static class ModelListInfo implements Serializable {
        /**
         * An int that stays 0 when absent; nothing here bounds it or relates it to accuracyMsg.
         */
        @SerializedName("accuracy")
        private int accuracy;
        @SerializedName("series_group_name")
        private String seriesGroupName;
        @SerializedName("color")
        private String color;
        @SerializedName("engine")
        private String engine;
        @SerializedName("pic")
        private String pic;
        @SerializedName("level")
        private String level;
        @SerializedName("discharge_standard")
        private String dischargeStandard;
        @SerializedName("car_struct")
        private String carStruct;
        /**
         * gearType and gearName are separate Strings, with no link kept between them.
         */
        @SerializedName("gear_type")
        private String gearType;
        @SerializedName("gear_name")
        private String gearName;
        @SerializedName("model_liter")
        private String modelLiter;
        /**
         * The make-year bounds arrive as Strings while modelYear is an int, so comparing them
         * needs parsing first.
         */
        @SerializedName("max_make_year")
        private String maxMakeYear;
        @SerializedName("min_make_year")
        private String minMakeYear;
        /**
         * A primitive double, so a missing key gives 0.0 rather than null.
         */
        @SerializedName("model_price")
        private double modelPrice;
        @SerializedName("model_year")
        private int modelYear;
        @SerializedName("model_id")
        private int modelId;
        /**
         * Read by the outer getBrandImg for the first model only; it is 0 when the key is absent,
         * which gives a name ending in b0.jpg.
         */
        @SerializedName("brand_id")
        private int brandId;
        @SerializedName("series_id")
        private int seriesId;
        @SerializedName("model_name")
        private String modelName;
        @SerializedName("brand_name")
        private String brandName;
        @SerializedName("series_name")
        private String seriesName;
        /**
         * The registration-year bounds are Strings like the make-year bounds, and no check keeps
         * min at or below max.
         */
        @SerializedName("max_reg_year")
        private String maxRegYear;
        @SerializedName("min_reg_year")
        private String minRegYear;
        @SerializedName("market_date")
        private String marketDate;
        /**
         * marketDate and stopMakeYear are also plain Strings; their format is whatever the source
         * sends.
         */
        @SerializedName("stop_make_year")
        private String stopMakeYear;
        @SerializedName("fuel_type")
        private String fuelType;
        /**
         * Null when absent; each entry is a NetPicInfo with its own Gson mapping.
         */
        @SerializedName("net_pic")
        private List<NetPicInfo> netPic;

        public String getEngine() {
            return engine;
        }

        public void setEngine(String engine) {
            this.engine = engine;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public String getSeriesGroupName() {
            return seriesGroupName;
        }

        public void setSeriesGroupName(String seriesGroupName) {
            this.seriesGroupName = seriesGroupName;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getModelId() {
            return modelId;
        }

        public void setModelId(int modelId) {
            this.modelId = modelId;
        }

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public int getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(int seriesId) {
            this.seriesId = seriesId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public double getModelPrice() {
            return modelPrice;
        }

        public void setModelPrice(double modelPrice) {
            this.modelPrice = modelPrice;
        }

        public int getModelYear() {
            return modelYear;
        }

        public void setModelYear(int modelYear) {
            this.modelYear = modelYear;
        }

        public String getMinRegYear() {
            return minRegYear;
        }

        public void setMinRegYear(String minRegYear) {
            this.minRegYear = minRegYear;
        }

        public String getMaxRegYear() {
            return maxRegYear;
        }

        public void setMaxRegYear(String maxRegYear) {
            this.maxRegYear = maxRegYear;
        }

        public String getMinMakeYear() {
            return minMakeYear;
        }

        public void setMinMakeYear(String minMakeYear) {
            this.minMakeYear = minMakeYear;
        }

        public String getMaxMakeYear() {
            return maxMakeYear;
        }

        public void setMaxMakeYear(String maxMakeYear) {
            this.maxMakeYear = maxMakeYear;
        }

        public String getMarketDate() {
            return marketDate;
        }

        public void setMarketDate(String marketDate) {
            this.marketDate = marketDate;
        }

        public String getStopMakeYear() {
            return stopMakeYear;
        }

        public void setStopMakeYear(String stopMakeYear) {
            this.stopMakeYear = stopMakeYear;
        }

        public String getDischargeStandard() {
            return dischargeStandard;
        }

        public void setDischargeStandard(String dischargeStandard) {
            this.dischargeStandard = dischargeStandard;
        }

        public String getCarStruct() {
            return carStruct;
        }

        public void setCarStruct(String carStruct) {
            this.carStruct = carStruct;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getGearType() {
            return gearType;
        }

        public void setGearType(String gearType) {
            this.gearType = gearType;
        }

        public String getGearName() {
            return gearName;
        }

        public void setGearName(String gearName) {
            this.gearName = gearName;
        }

        public String getModelLiter() {
            return modelLiter;
        }

        public void setModelLiter(String modelLiter) {
            this.modelLiter = modelLiter;
        }

        public String getFuelType() {
            return fuelType;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }

        public List<NetPicInfo> getNetPic() {
            return netPic;
        }

        public void setNetPic(List<NetPicInfo> netPic) {
            this.netPic = netPic;
        }

        /**
         * One picture entry holding a title, a url, a url_thumb mapped to urlThumb, and an int
         * type.
         */
        public static class NetPicInfo implements Serializable {
            @SerializedName("title")
            private String title;
            @SerializedName("url")
            private String url;
            @SerializedName("url_thumb")
            private String urlThumb;
            /**
             * An int code; this class gives no meaning to its values and defaults it to 0.
             */
            @SerializedName("type")
            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrlThumb() {
                return urlThumb;
            }

            public void setUrlThumb(String urlThumb) {
                this.urlThumb = urlThumb;
            }
        }
    }

    /**
     * One detail button; clickable is an int while needLogin is a wrapper Boolean, so the two show
     * an absent key differently.
     */
    public static class ButtonInfo implements Serializable {
        /**
         * An absent key gives 0; any nonzero value is stored as sent, without checks.
         */
        @SerializedName("clickable")
        private int clickable;
        @SerializedName("title")
        private String title;
        @SerializedName("sub_title")
        private String subTitle;
        @SerializedName("icon")
        private String icon;
        @SerializedName("link")
        private String link;
        /**
         * A Boolean wrapper that is null when absent, so unboxing it without a check throws
         * NullPointerException.
         */
        @SerializedName("need_login")
        private Boolean needLogin;
        /**
         * Java serialization of a ButtonInfo needs this field to be null or of a Serializable
         * runtime type; otherwise NotSerializableException is thrown.
         */
        @SerializedName("event")
        private HomeZhugeEvent event;

        public int getClickable() {
            return clickable;
        }

        public void setClickable(int clickable) {
            this.clickable = clickable;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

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

        public Boolean getNeedLogin() {
            return needLogin;
        }

        public void setNeedLogin(Boolean needLogin) {
            this.needLogin = needLogin;
        }
    }
}
