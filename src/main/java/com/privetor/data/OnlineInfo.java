/*
 * Holds a block of server settings that Gson fills from JSON. A field's @SerializedName gives its
 * JSON key; fields without one are matched by their own name under Gson's default naming. Nested
 * static classes model the sub-objects. A few methods turn raw flags into booleans by comparing
 * them to a fixed string or number, and the rest are plain getters and setters. Field initializers
 * act as defaults when a key is missing, because Gson creates the object through the implicit
 * no-arg constructor before writing the keys it finds. A key sent as JSON null still overwrites an
 * object-typed default with null.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnlineInfo {
    @SerializedName("accident_order")
    private InsuranceInfo accidentOrder;

    /**
     * Public with no accessor, so callers read the raw text directly; any parsing of it is left to
     * them.
     */
    @SerializedName("che300_car_popup_time")
    public String che300CarPopupTime;
    /**
     * Has no annotation, so the JSON key is the field name itself; it stays null when the key is
     * absent, and getCache_version then returns null.
     */
    private CacheVersion cache_version;

    /**
     * A boolean field: when the key is absent it keeps Java's default of false.
     */
    @SerializedName("cntt_sn")
    private boolean cnttSn;

    @SerializedName("collection_text")
    private TextInfo collectionText;

    @SerializedName("comp_vehicle_order_per")
    private InsuranceInfo compVehicleOrderPer;

    private String consumerHotline;

    private String customServiceWechat;

    @SerializedName("customer_service_wx")
    private String customerServiceWx;

    /**
     * The field name differs from its JSON key "default_autologin"; renaming the field is
     * harmless, but changing the annotation changes which key is read.
     */
    @SerializedName("default_autologin")
    private boolean defaultLogin;

    /**
     * Null, not an empty list, when the key is absent, so callers of getDomains must check for
     * null.
     */
    private List<String> domains;

    private String ensure_sale_tel;

    @SerializedName("eval_share_text")
    public String evalShareText;

    @SerializedName("eval_tip")
    private String evalTip;

    private String help_buy_tip;

    @SerializedName("home_layout")
    private String homeLayout;

    @SerializedName("im_top_tips")
    public String imTopTips;

    @SerializedName("insurance_order_per")
    private InsuranceInfo insuranceOrderPer;

    private MaintenceQueryTipBean maintenceQueryTip;

    @SerializedName("mtnc_order")
    private InsuranceInfo mtncOrder;

    @SerializedName("online_service")
    public String onlineService;

    /**
     * Kept as text and read through isNeedEngineNo, which treats only "1" as true.
     */
    @SerializedName("order_need_engine_no")
    private String orderNeedEngineNo;

    /**
     * The defaults declared inside PayCancleInfo apply only when the "popup_exit_pay" object is
     * present; without it this field is null.
     */
    @SerializedName("popup_exit_pay")
    public PayCancleInfo payCancleInfo;

    /**
     * A long, so a missing key reads as 0.
     */
    @SerializedName("privacy_agreement_version")
    private long privacyAgreementVersion;
    private String pro_advertising_image;
    private String pro_advertising_url;

    /**
     * The rating settings are primitives, so missing keys read as false, false and 0.
     */
    private boolean ratingEnable;
    private int ratingIntervaDays;
    /**
     * A missing key reads as 0.
     */
    private int reopen_ads_interval_seconds;

    @SerializedName("c2c_sell_car_privacy")
    private boolean sellCarPrivacy;

    @SerializedName("share_info")
    private ShareInfo shareInfo;

    /**
     * Stored as an int; showIM() converts it to a boolean and getShowIM() returns the raw number.
     */
    @SerializedName("show_im")
    private int showIM;
    private boolean show_eval_result_ad;

    private String taocheTopPicture;

    private String taocheTopPictureOpen;

    /**
     * Mapped from the key "timestamp" and kept as a String, with no conversion to a number or
     * date.
     */
    @SerializedName("timestamp")
    private String timesTamp;

    private boolean useCustomRating;

    @SerializedName("video_sell")
    private VideoSellInfo videoSell;

    @SerializedName("vin_scan")
    public VinScanGuid vinScanGuid;

    /**
     * Defaults to "0", so isNeedGuidePro returns true when the server omits "hide_package_pro".
     */
    @SerializedName("hide_package_pro")
    private String hidePackagePro = "0";

    /**
     * A default instance, so getCnttConfig is non-null when the key is missing; an explicit JSON
     * null still replaces it with null.
     */
    @SerializedName("is_cntt_conf")
    private CnttConfig cnttConfig = new CnttConfig();

    /**
     * A string flag that defaults to "0" when the key is absent; it is public and read directly.
     */
    @SerializedName("is_vin_pic")
    public String isEnableVinUpload = "0";

    @SerializedName("vin_share_type")
    private int vinShareType;

    /**
     * Long values keyed by field name, nested under "cache_version"; any key the server omits
     * reads as 0.
     */
    public static class CacheVersion {
        private long all_series_level;
        private long brand;
        private long car_color;
        private long car_source;
        private long city_selector;

        /**
         * The only public field here, with no getter or setter.
         */
        @SerializedName("country")
        public long country;
        private long highlight_config;
        private long sell_car_city;

        public long getHighlight_config() {
            return this.highlight_config;
        }

        public void setHighlight_config(long highlight_config) {
            this.highlight_config = highlight_config;
        }

        public long getAll_series_level() {
            return this.all_series_level;
        }

        public void setAll_series_level(long all_series_level) {
            this.all_series_level = all_series_level;
        }

        public long getCar_color() {
            return this.car_color;
        }

        public void setCar_color(long car_color) {
            this.car_color = car_color;
        }

        public long getCar_source() {
            return this.car_source;
        }

        public void setCar_source(long car_source) {
            this.car_source = car_source;
        }

        public long getBrand() {
            return this.brand;
        }

        public void setBrand(long brand) {
            this.brand = brand;
        }

        public long getCity_selector() {
            return this.city_selector;
        }

        /**
         * An int overload that widens its argument into the long field. It has the same effect as
         * the long overload, and the compiler picks it for an int argument.
         */
        public void setCity_selector(int i) {
            this.city_selector = i;
        }

        public void setCity_selector(long city_selector) {
            this.city_selector = city_selector;
        }

        public long getSell_car_city() {
            return this.sell_car_city;
        }

        public void setSell_car_city(long sell_car_city) {
            this.sell_car_city = sell_car_city;
        }
    }

    public InsuranceInfo getAccidentOrder() {
        return this.accidentOrder;
    }

    public void setAccidentOrder(InsuranceInfo insuranceInfo) {
        this.accidentOrder = insuranceInfo;
    }

    public InsuranceInfo getMtncOrder() {
        return this.mtncOrder;
    }

    public void setMtncOrder(InsuranceInfo insuranceInfo) {
        this.mtncOrder = insuranceInfo;
    }

    /**
     * Calling equals on the literal avoids a null check. For example, "1" gives true, while "0",
     * "true" or a missing key (null) give false.
     */
    public boolean isNeedEngineNo() {
        return "1".equals(this.orderNeedEngineNo);
    }

    public VideoSellInfo getVideoSell() {
        return this.videoSell;
    }

    public void setVideoSell(VideoSellInfo videoSellInfo) {
        this.videoSell = videoSellInfo;
    }

    public TextInfo getCollectionText() {
        return this.collectionText;
    }

    public void setCollectionText(TextInfo textInfo) {
        this.collectionText = textInfo;
    }

    public InsuranceInfo getCompVehicleOrderPer() {
        return this.compVehicleOrderPer;
    }

    public void setCompVehicleOrderPer(InsuranceInfo insuranceInfo) {
        this.compVehicleOrderPer = insuranceInfo;
    }

    public InsuranceInfo getInsuranceOrderPer() {
        return this.insuranceOrderPer;
    }

    public void setInsuranceOrderPer(InsuranceInfo insuranceInfo) {
        this.insuranceOrderPer = insuranceInfo;
    }

    public String getTimesTamp() {
        return this.timesTamp;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public long getPrivacyAgreementVersion() {
        return this.privacyAgreementVersion;
    }

    public void setPrivacyAgreementVersion(long privacyAgreementVersion) {
        this.privacyAgreementVersion = privacyAgreementVersion;
    }

    public String getEvalTip() {
        return this.evalTip;
    }

    public void setEvalTip(String evalTip) {
        this.evalTip = evalTip;
    }

    /**
     * The match is exact and case-sensitive: "A" gives true, while "a", "B" or null give false.
     */
    public boolean showHomeA() {
        return "A".equals(this.homeLayout);
    }

    public boolean isDefaultLogin() {
        return this.defaultLogin;
    }

    public void setDefaultLogin(boolean defaultLogin) {
        this.defaultLogin = defaultLogin;
    }

    public boolean isSellCarPrivacy() {
        return this.sellCarPrivacy;
    }

    public void setSellCarPrivacy(boolean sellCarPrivacy) {
        this.sellCarPrivacy = sellCarPrivacy;
    }

    /**
     * True only when the value is exactly 1; a missing key (0), 2 or -1 all give false. Use
     * getShowIM when the raw number is needed.
     */
    public boolean showIM() {
        return this.showIM == 1;
    }

    public int getShowIM() {
        return this.showIM;
    }

    public CnttConfig getCnttConfig() {
        return this.cnttConfig;
    }

    /**
     * The sense is inverted from the field: true when hidePackagePro is "0", which includes the
     * absent-key default. It is false for "1", any other text, or an explicit JSON null.
     */
    public boolean isNeedGuidePro() {
        return "0".equals(this.hidePackagePro);
    }

    public String getCustomerServiceWx() {
        return this.customerServiceWx;
    }

    public void setCustomerServiceWx(String customerServiceWx) {
        this.customerServiceWx = customerServiceWx;
    }

    public boolean isCnttSn() {
        return this.cnttSn;
    }

    public void setCnttSn(boolean cnttSn) {
        this.cnttSn = cnttSn;
    }

    public int getReopen_ads_interval_seconds() {
        return this.reopen_ads_interval_seconds;
    }

    public void setReopen_ads_interval_seconds(int reopen_ads_interval_seconds) {
        this.reopen_ads_interval_seconds = reopen_ads_interval_seconds;
    }

    public CacheVersion getCache_version() {
        return this.cache_version;
    }

    public void setCache_version(CacheVersion cacheVersion) {
        this.cache_version = cacheVersion;
    }

    public boolean isShow_eval_result_ad() {
        return this.show_eval_result_ad;
    }

    public void setShow_eval_result_ad(boolean show_eval_result_ad) {
        this.show_eval_result_ad = show_eval_result_ad;
    }

    public String getEnsure_sale_tel() {
        return this.ensure_sale_tel;
    }

    public void setEnsure_sale_tel(String ensure_sale_tel) {
        this.ensure_sale_tel = ensure_sale_tel;
    }

    public String getHelp_buy_tip() {
        return this.help_buy_tip;
    }

    public void setHelp_buy_tip(String help_buy_tip) {
        this.help_buy_tip = help_buy_tip;
    }

    public String getPro_advertising_image() {
        return this.pro_advertising_image;
    }

    public void setPro_advertising_image(String pro_advertising_image) {
        this.pro_advertising_image = pro_advertising_image;
    }

    public String getPro_advertising_url() {
        return this.pro_advertising_url;
    }

    public void setPro_advertising_url(String pro_advertising_url) {
        this.pro_advertising_url = pro_advertising_url;
    }

    public String getConsumerHotline() {
        return this.consumerHotline;
    }

    public void setConsumerHotline(String consumerHotline) {
        this.consumerHotline = consumerHotline;
    }

    public boolean isRatingEnable() {
        return this.ratingEnable;
    }

    public void setRatingEnable(boolean ratingEnable) {
        this.ratingEnable = ratingEnable;
    }

    public boolean isUseCustomRating() {
        return this.useCustomRating;
    }

    public void setUseCustomRating(boolean useCustomRating) {
        this.useCustomRating = useCustomRating;
    }

    public int getRatingIntervaDays() {
        return this.ratingIntervaDays;
    }

    public void setRatingIntervaDays(int ratingIntervaDays) {
        this.ratingIntervaDays = ratingIntervaDays;
    }

    public String getCustomServiceWechat() {
        return this.customServiceWechat;
    }

    public void setCustomServiceWechat(String customServiceWechat) {
        this.customServiceWechat = customServiceWechat;
    }

    public String getTaocheTopPicture() {
        return this.taocheTopPicture;
    }

    public void setTaocheTopPicture(String taocheTopPicture) {
        this.taocheTopPicture = taocheTopPicture;
    }

    public String getTaocheTopPictureOpen() {
        return this.taocheTopPictureOpen;
    }

    public void setTaocheTopPictureOpen(String taocheTopPictureOpen) {
        this.taocheTopPictureOpen = taocheTopPictureOpen;
    }

    /**
     * Shared by four fields (accidentOrder, compVehicleOrderPer, insuranceOrderPer, mtncOrder),
     * each read from its own JSON key with the same two inner keys.
     */
    public static class InsuranceInfo {
        @SerializedName("register_show")
        private int registerShow;

        @SerializedName("register_tips")
        private String registerTips;

        public int getRegisterShow() {
            return this.registerShow;
        }

        public void setRegisterShow(int registerShow) {
            this.registerShow = registerShow;
        }

        public String getRegisterTips() {
            return this.registerTips;
        }

        public void setRegisterTips(String registerTips) {
            this.registerTips = registerTips;
        }
    }

    /**
     * duration defaults to 20 when its key is absent, but takes 0 if the server sends 0.
     * isOpenVideoSellPopup is a String, not a boolean, so callers compare its text.
     */
    public static class VideoSellInfo {
        @SerializedName("desc")
        private String desc;
        @SerializedName("duration")
        private int duration = 20;
        @SerializedName("is_open_video_sell_popup")
        public String isOpenVideoSellPopup;
        @SerializedName("order_list_tips")
        public String orderListTips;
        @SerializedName("report_tips")
        public String reportTips;

        public int getDuration() {
            return this.duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getDesc() {
            return this.desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public static class TextInfo {
        @SerializedName("car_search")
        private String carSearch;

        public String getCarSearch() {
            return this.carSearch;
        }

        public void setCarSearch(String carSearch) {
            this.carSearch = carSearch;
        }
    }

    /**
     * cntt_post_step starts at 1 and has no setter, so only the initializer or the JSON can set
     * it; cntt_type defaults to 0 and can also be set in code.
     */
    public static class CnttConfig {
        @SerializedName("cntt_post_step")
        private int cntt_post_step = 1;
        @SerializedName("is_cntt_type")
        private int cntt_type;

        public int getCntt_post_step() {
            return this.cntt_post_step;
        }

        public int getCntt_type() {
            return this.cntt_type;
        }

        public void setCntt_type(int cntt_type) {
            this.cntt_type = cntt_type;
        }
    }

    /**
     * Has no annotations, so its keys are "text" and "type"; type defaults to 0 when absent.
     */
    public static class VinScanGuid {
        private String text;
        private int type = 0;

        public int getType() {
            return this.type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Both the show flag and the count are strings with defaults "0" and "1", so a caller needing
     * a number must parse getDialogCount itself. dialogContent stays null when "tips" is absent.
     */
    public static class PayCancleInfo {
        @SerializedName("is_show")
         private String isShow = "0";
        @SerializedName("count")
         private String dialogCount = "1";
        @SerializedName("tips") private String dialogContent;

        public String getIsShow() {
            return this.isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }

        public String getDialogCount() {
            return this.dialogCount;
        }

        public void setDialogCount(String dialogCount) {
            this.dialogCount = dialogCount;
        }

        public String getDialogContent() {
            return this.dialogContent;
        }

        public void setDialogContent(String dialogContent) {
            this.dialogContent = dialogContent;
        }
    }

    /**
     * Groups three share sub-objects; each is null when its key is missing, so the defaults inside
     * them only apply when the server sends that object.
     */
    public static class ShareInfo {
        @SerializedName("eval_share")
        private AssessOnlineInfo assessOnlineInfo;

        @SerializedName("share_time")
        private ShareTime shareTime;

        @SerializedName("vin_share")
        private VinOnlineInfo vinOnlineInfo;

        /**
         * countLimit reads 0 when "count" is absent; shareType defaults to 2.
         */
        public static class AssessOnlineInfo {
            @SerializedName("count")
            private int countLimit;

            @SerializedName("type")
            private int shareType = 2;

            public int getShareType() {
                return this.shareType;
            }

            public void setShareType(int shareType) {
                this.shareType = shareType;
            }

            public int getCountLimit() {
                return this.countLimit;
            }

            public void setCountLimit(int countLimit) {
                this.countLimit = countLimit;
            }
        }

        /**
         * Has the same "type" key and default of 2 as AssessOnlineInfo, but it is a separate type.
         */
        public static class VinOnlineInfo {
            @SerializedName("type")
            private int shareType = 2;

            public int getShareType() {
                return this.shareType;
            }

            public void setShareType(int shareType) {
                this.shareType = shareType;
            }
        }

        /**
         * A non-static inner class, so each instance is bound to an enclosing ShareInfo; code
         * outside needs shareInfo.new ShareTime() to build one. Both counts read 0 when their keys
         * are absent.
         */
        public class ShareTime {
            @SerializedName("pyq")
            private int wxCrircleShareTime;

            @SerializedName("wx")
            private int wxShareTime;

            public ShareTime() {
            }

            public int getWxShareTime() {
                return this.wxShareTime;
            }

            public void setWxShareTime(int wxShareTime) {
                this.wxShareTime = wxShareTime;
            }

            public int getWxCrircleShareTime() {
                return this.wxCrircleShareTime;
            }

            public void setWxCrircleShareTime(int wxCrircleShareTime) {
                this.wxCrircleShareTime = wxCrircleShareTime;
            }
        }

        public AssessOnlineInfo getAssessOnlineInfo() {
            return this.assessOnlineInfo;
        }

        public void setShareTime(ShareTime shareTime) {
            this.shareTime = shareTime;
        }

        public ShareTime getShareTime() {
            return this.shareTime;
        }

        public void setAssessOnlineInfo(AssessOnlineInfo assessOnlineInfo) {
            this.assessOnlineInfo = assessOnlineInfo;
        }

        public VinOnlineInfo getVinOnlineInfo() {
            return this.vinOnlineInfo;
        }

        public void setVinOnlineInfo(VinOnlineInfo vinOnlineInfo) {
            this.vinOnlineInfo = vinOnlineInfo;
        }
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * OnlineInfo.
     */
    public List<String> getDomains() {
        return this.domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ShareInfo getShareInfo() {
        return this.shareInfo;
    }

    /**
     * Has no annotations, so each key equals its field name. Every value, including the show,
     * click and red flags, is kept as a String; callers compare the text themselves. Each of the
     * three tips pairs with its own is_tipN_red flag.
     */
    public static class MaintenceQueryTipBean {
        private String can_clicked;
        private String is_show;
        private String is_tip1_red;
        private String is_tip2_red;
        private String is_tip3_red;
        private String tip1;
        private String tip2;
        private String tip3;

        public String getTip1() {
            return this.tip1;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public String getIs_tip1_red() {
            return this.is_tip1_red;
        }

        public void setIs_tip1_red(String is_tip1_red) {
            this.is_tip1_red = is_tip1_red;
        }

        public String getTip2() {
            return this.tip2;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        public String getIs_tip2_red() {
            return this.is_tip2_red;
        }

        public void setIs_tip2_red(String is_tip2_red) {
            this.is_tip2_red = is_tip2_red;
        }

        public String getTip3() {
            return this.tip3;
        }

        public void setTip3(String tip3) {
            this.tip3 = tip3;
        }

        public String getIs_tip3_red() {
            return this.is_tip3_red;
        }

        public void setIs_tip3_red(String is_tip3_red) {
            this.is_tip3_red = is_tip3_red;
        }

        public String getCan_clicked() {
            return this.can_clicked;
        }

        public void setCan_clicked(String can_clicked) {
            this.can_clicked = can_clicked;
        }

        public String getIs_show() {
            return this.is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }
    }

    /**
     * Null when "maintenceQueryTip" is absent from the JSON.
     */
    public MaintenceQueryTipBean getMaintenceQueryTip() {
        return this.maintenceQueryTip;
    }

    public void setMaintenceQueryTip(MaintenceQueryTipBean maintenceQueryTipBean) {
        this.maintenceQueryTip = maintenceQueryTipBean;
    }
}
