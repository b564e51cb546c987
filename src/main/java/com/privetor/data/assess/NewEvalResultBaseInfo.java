/*
 * Holds a car valuation response as it arrives from JSON, mapped field by field through Gson's
 * SerializedName keys onto private fields with plain getters and setters. The top-level object
 * links to nested static holders for the model, province, new-car price, factors and city blocks,
 * plus two types from the data package for the evaluation result and a price label. There is no
 * logic, validation or shared state: each instance only carries what the parser or a caller put
 * into it, so no call order matters. Almost every value is kept as a String, so any numeric or
 * date handling happens in the callers.
 */
package com.privetor.data.assess;

import com.privetor.data.CarBaseInfo;
import com.privetor.data.EvalResultInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills these private fields directly by reflection, not through the setters, so code placed
 * in a setter would not run during parsing. Any key missing from the JSON leaves its field at the
 * Java default: null for objects and Strings, 0 for int, false for boolean. The class is
 * Serializable, so Java serialization of an instance also needs every referenced nested type to be
 * serializable.
 */
public class NewEvalResultBaseInfo implements Serializable {

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Without a SerializedName annotation the JSON key is taken from the field name itself, so
     * renaming this field silently stops it from being read from or written to JSON.
     */
    private String tip; // 备注信息

    public String getMileAge() {
        return mileAge;
    }

    public void setMileAge(String mileAge) {
        this.mileAge = mileAge;
    }

    /**
     * Kept as text, so callers must parse it before doing any arithmetic. Gson's String handling
     * also accepts a bare JSON number for this key and stores it as its text.
     */
    @SerializedName(value = "mile_age")
    private String mileAge;


    public ModelInfoInfo getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(ModelInfoInfo modelInfo) {
        this.modelInfo = modelInfo;
    }

    /**
     * The annotation value matches the field name, which pins the JSON key so the Java field can
     * be renamed without changing the wire format.
     */
    @SerializedName(value = "modelInfo")
    private ModelInfoInfo modelInfo;
    /**
     * The share fields are plain Strings set only by parsing or by their setters; none is checked
     * or combined with the others here.
     */
    @SerializedName(value = "shareImg")
    private String shareImg;
    @SerializedName(value = "shareUrl")
    private String shareUrl;
    @SerializedName(value = "shareText")
    private String shareText;

    public String getRegYear() {
        return regYear;
    }

    public void setRegYear(String regYear) {
        this.regYear = regYear;
    }

    public String getRegMonth() {
        return regMonth;
    }

    public void setRegMonth(String regMonth) {
        this.regMonth = regMonth;
    }

    /**
     * Year and month arrive as two separate strings, so building a date means parsing both; either
     * may be null on its own when only one key is present.
     */
    @SerializedName(value = "reg_year")
    private String regYear;
    @SerializedName(value = "reg_month")
    private String regMonth;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    @SerializedName(value = "shareTitle")
    private String shareTitle;

    /**
     * Static, so it can be constructed without an enclosing instance. Every field is a String,
     * including values such as price, year and seat_number, so nothing here converts or checks
     * them.
     */
    public static class ModelInfoInfo implements Serializable {

        public String getDriveName() {
            return driveName;
        }

        public void setDriveName(String driveName) {
            this.driveName = driveName;
        }

        /**
         * The field declarations sit before the accessors. Each annotation gives the exact JSON
         * key, so the Java field names can change without breaking parsing, while changing an
         * annotation value changes the wire format.
         */
        @SerializedName(value = "drive_name")
        private String driveName;
        @SerializedName(value = "id")
        private String id;
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "short_name")
        private String shortName;
        @SerializedName(value = "market_date")
        private String marketDate;
        @SerializedName(value = "gear_name")
        private String gearName;
        @SerializedName(value = "stop_make_year")
        private String stopMakeYear;
        @SerializedName(value = "seat_number")
        private String seatNumber;
        @SerializedName(value = "level_id")
        private String levelId;
        @SerializedName(value = "level")
        private String level;
        @SerializedName(value = "sname")
        private String sname;
        @SerializedName(value = "ssname")
        private String ssname;
        @SerializedName(value = "maker_name")
        private String makerName;
        @SerializedName(value = "maker_type")
        private String makerType;
        @SerializedName(value = "star")
        private String star;
        @SerializedName(value = "sid")
        private String sid;
        @SerializedName(value = "bid")
        private String bid;
        @SerializedName(value = "brand_name")
        private String brandName;
        /**
         * Read as text like every other field in this block; no range or format is enforced.
         */
        @SerializedName(value = "year")
        private String year;
        /**
         * Price values stay strings, so sorting or summing them needs parsing first, or a null
         * check when the key is absent.
         */
        @SerializedName(value = "price")
        private String price;
        @SerializedName(value = "price_reduce")
        private String priceReduce;
        @SerializedName(value = "discharge_standard")
        private String dischargeStandard;
        @SerializedName(value = "gear_type")
        private String gearType;
        @SerializedName(value = "liter")
        private String liter;
        @SerializedName(value = "liter_turbo")
        private String literTurbo;
        @SerializedName(value = "door_number")
        private String doorNumber;
        @SerializedName(value = "body_type")
        private String bodyType;
        @SerializedName(value = "model_status")
        private String modelStatus;
        /**
         * These are strings, so comparing them directly is a text comparison: "999" sorts after
         * "2010" because '9' is greater than '2'. Parse them to numbers before checking a range.
         */
        @SerializedName(value = "min_reg_year")
        private String minRegYear;
        @SerializedName(value = "max_reg_year")
        private String maxRegYear;
        /**
         * The update-time strings are stored exactly as received; no date format is parsed or
         * checked.
         */
        @SerializedName(value = "model_api_update_time")
        private String modelApiUpdateTime;
        @SerializedName(value = "ry_update_time")
        private String ryUpdateTime;
        @SerializedName(value = "engine_power")
        private String enginePower;
        @SerializedName(value = "fuel_type")
        private String fuelType;

        /**
         * The accessors only read or replace one field each, with no copying or null handling.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getModelStatus() {
            return modelStatus;
        }

        public void setModelStatus(String modelStatus) {
            this.modelStatus = modelStatus;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShortName() {
            return shortName;
        }

        public void setShortName(String shortName) {
            this.shortName = shortName;
        }

        public String getMarketDate() {
            return marketDate;
        }

        public void setMarketDate(String marketDate) {
            this.marketDate = marketDate;
        }

        public String getGearName() {
            return gearName;
        }

        public void setGearName(String gearName) {
            this.gearName = gearName;
        }

        public String getStopMakeYear() {
            return stopMakeYear;
        }

        public void setStopMakeYear(String stopMakeYear) {
            this.stopMakeYear = stopMakeYear;
        }

        public String getSeatNumber() {
            return seatNumber;
        }

        public void setSeatNumber(String seatNumber) {
            this.seatNumber = seatNumber;
        }

        public String getLevelId() {
            return levelId;
        }

        public void setLevelId(String levelId) {
            this.levelId = levelId;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getSname() {
            return sname;
        }

        public void setSname(String sname) {
            this.sname = sname;
        }

        public String getSsname() {
            return ssname;
        }

        public void setSsname(String ssname) {
            this.ssname = ssname;
        }

        public String getMakerName() {
            return makerName;
        }

        public void setMakerName(String makerName) {
            this.makerName = makerName;
        }

        public String getMakerType() {
            return makerType;
        }

        public void setMakerType(String makerType) {
            this.makerType = makerType;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPriceReduce() {
            return priceReduce;
        }

        public void setPriceReduce(String priceReduce) {
            this.priceReduce = priceReduce;
        }

        public String getDischargeStandard() {
            return dischargeStandard;
        }

        public void setDischargeStandard(String dischargeStandard) {
            this.dischargeStandard = dischargeStandard;
        }

        public String getGearType() {
            return gearType;
        }

        public void setGearType(String gearType) {
            this.gearType = gearType;
        }

        public String getLiter() {
            return liter;
        }

        public void setLiter(String liter) {
            this.liter = liter;
        }

        public String getLiterTurbo() {
            return literTurbo;
        }

        public void setLiterTurbo(String literTurbo) {
            this.literTurbo = literTurbo;
        }

        public String getDoorNumber() {
            return doorNumber;
        }

        public void setDoorNumber(String doorNumber) {
            this.doorNumber = doorNumber;
        }

        public String getBodyType() {
            return bodyType;
        }

        public void setBodyType(String bodyType) {
            this.bodyType = bodyType;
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

        public String getModelApiUpdateTime() {
            return modelApiUpdateTime;
        }

        public void setModelApiUpdateTime(String modelApiUpdateTime) {
            this.modelApiUpdateTime = modelApiUpdateTime;
        }

        public String getRyUpdateTime() {
            return ryUpdateTime;
        }

        public void setRyUpdateTime(String ryUpdateTime) {
            this.ryUpdateTime = ryUpdateTime;
        }

        public String getEnginePower() {
            return enginePower;
        }

        public void setEnginePower(String enginePower) {
            this.enginePower = enginePower;
        }

        public String getFuelType() {
            return fuelType;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }
    }

    /**
     * Returns null when the response had no provInf object or had it set to JSON null.
     */
    public ProvInfInfo getProvInf() {
        return provInf;
    }

    public void setProvInf(ProvInfInfo provInf) {
        this.provInf = provInf;
    }

    /**
     * A nested JSON object parsed into ProvInfInfo; the seriesPic that follows is a plain String.
     */
    @SerializedName(value = "provInf")
    private ProvInfInfo provInf;
    @SerializedName(value = "seriesPic")
    private String seriesPic;

    public String getSeriesPic() {
        return seriesPic;
    }

    public void setSeriesPic(String seriesPic) {
        this.seriesPic = seriesPic;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Static holder for the province block; every value is a String, including the flag-like and
     * ordering fields.
     */
    public static class ProvInfInfo implements Serializable {

        public String getProvId() {
            return provId;
        }

        public void setProvId(String provId) {
            this.provId = provId;
        }

        public String getProvName() {
            return provName;
        }

        public void setProvName(String provName) {
            this.provName = provName;
        }

        public String getInitial() {
            return initial;
        }

        public void setInitial(String initial) {
            this.initial = initial;
        }

        public String getSld() {
            return sld;
        }

        public void setSld(String sld) {
            this.sld = sld;
        }

        public String getDisplayOrder() {
            return displayOrder;
        }

        public void setDisplayOrder(String displayOrder) {
            this.displayOrder = displayOrder;
        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public String getCapCityId() {
            return capCityId;
        }

        public void setCapCityId(String capCityId) {
            this.capCityId = capCityId;
        }

        public String getEnabled() {
            return enabled;
        }

        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }

        public String getHotLevel() {
            return hotLevel;
        }

        public void setHotLevel(String hotLevel) {
            this.hotLevel = hotLevel;
        }

        public String getExpand1() {
            return expand1;
        }

        public void setExpand1(String expand1) {
            this.expand1 = expand1;
        }

        public String getExpand2() {
            return expand2;
        }

        public void setExpand2(String expand2) {
            this.expand2 = expand2;
        }

        public String getExpand1Id() {
            return expand1Id;
        }

        public void setExpand1Id(String expand1Id) {
            this.expand1Id = expand1Id;
        }

        public String getProvSimpName() {
            return provSimpName;
        }

        public void setProvSimpName(String provSimpName) {
            this.provSimpName = provSimpName;
        }

        public String getSeriesCountGroup() {
            return seriesCountGroup;
        }

        public void setSeriesCountGroup(String seriesCountGroup) {
            this.seriesCountGroup = seriesCountGroup;
        }

        public String getEvalProvExpand() {
            return evalProvExpand;
        }

        public void setEvalProvExpand(String evalProvExpand) {
            this.evalProvExpand = evalProvExpand;
        }

        public String getEvalGroupId() {
            return evalGroupId;
        }

        public void setEvalGroupId(String evalGroupId) {
            this.evalGroupId = evalGroupId;
        }

        public String getIsEdgeProv() {
            return isEdgeProv;
        }

        public void setIsEdgeProv(String isEdgeProv) {
            this.isEdgeProv = isEdgeProv;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * As in the model block, the annotations fix the JSON keys, and each field defaults to
         * null when its key is absent.
         */
        @SerializedName(value = "prov_id")
        private String provId;
        @SerializedName(value = "prov_name")
        private String provName;
        @SerializedName(value = "initial")
        private String initial;
        @SerializedName(value = "sld")
        private String sld;
        /**
         * display_order is text, so sorting by it compares characters unless the caller parses it
         * to a number first.
         */
        @SerializedName(value = "display_order")
        private String displayOrder;
        @SerializedName(value = "region_id")
        private String regionId;
        @SerializedName(value = "cap_city_id")
        private String capCityId;
        /**
         * A String rather than a boolean, so callers must compare the text themselves; Gson does
         * not turn it into a truth value.
         */
        @SerializedName(value = "enabled")
        private String enabled;
        @SerializedName(value = "hot_level")
        private String hotLevel;
        @SerializedName(value = "expand1")
        private String expand1;
        @SerializedName(value = "expand2")
        private String expand2;
        @SerializedName(value = "expand1_id")
        private String expand1Id;
        @SerializedName(value = "prov_simp_name")
        private String provSimpName;
        @SerializedName(value = "series_count_group")
        private String seriesCountGroup;
        @SerializedName(value = "eval_prov_expand")
        private String evalProvExpand;
        @SerializedName(value = "eval_group_id")
        private String evalGroupId;
        @SerializedName(value = "is_edge_prov")
        private String isEdgeProv;
        @SerializedName(value = "update_time")
        private String updateTime;
    }

    public NewCarPriceInfo getNewCarPrice() {
        return newCarPrice;
    }

    public void setNewCarPrice(NewCarPriceInfo newCarPrice) {
        this.newCarPrice = newCarPrice;
    }

    /**
     * Parsed into the static NewCarPriceInfo holder below; stays null if the key is missing.
     */
    @SerializedName(value = "newCarPrice")
    private NewCarPriceInfo newCarPrice;
    /**
     * Unlike the other nested holders, two of its fields are primitive ints, so an absent key and
     * an explicit 0 read back the same.
     */
    public static class NewCarPriceInfo implements Serializable {
        public int getStopMake() {
            return stopMake;
        }

        public void setStopMake(int stopMake) {
            this.stopMake = stopMake;
        }

        /**
         * Gson reads a JSON number, or a string holding one, into this int; a value that cannot be
         * parsed as an int makes the whole parse fail with an exception rather than leaving a
         * default.
         */
        @SerializedName(value = "stop_make")
        private int stopMake;
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * status follows the same int rules as stop_make; msg is a nullable String.
         */
        @SerializedName(value = "status")
        private int status;
        @SerializedName(value = "msg")
        private String msg;
    }

    /**
     * Holds four string values keyed by JSON name; no ranking or relation between them is computed
     * here.
     */
    public static class FactorsInfo implements Serializable {
        public String getDefaultX() {
            return defaultX;
        }

        public void setDefaultX(String defaultX) {
            this.defaultX = defaultX;
        }

        public String getExcellent() {
            return excellent;
        }

        public void setExcellent(String excellent) {
            this.excellent = excellent;
        }

        public String getGood() {
            return good;
        }

        public void setGood(String good) {
            this.good = good;
        }

        public String getNormal() {
            return normal;
        }

        public void setNormal(String normal) {
            this.normal = normal;
        }

        /**
         * The JSON key is "default", a reserved word in Java, so the field needs a different name
         * and this annotation maps it back to the key.
         */
        @SerializedName(value = "default")
        private String defaultX;
        @SerializedName(value = "excellent")
        private String excellent;
        @SerializedName(value = "good")
        private String good;
        @SerializedName(value = "normal")
        private String normal;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    /**
     * Primitive int, so a response without logId yields 0 rather than null.
     */
    @SerializedName(value = "logId")
    private int logId;

    public boolean isSellEnabled() {
        return sellEnabled;
    }

    public void setSellEnabled(boolean sellEnabled) {
        this.sellEnabled = sellEnabled;
    }

    /**
     * Primitive boolean read from the key sellEnabled; it defaults to false when absent and is
     * separate from the String field under the key sell_enabled in CityInfInfo.
     */
    @SerializedName(value = "sellEnabled")
    private boolean sellEnabled;

    public CityInfInfo getCityInf() {
        return cityInf;
    }

    public void setCityInf(CityInfInfo cityInf) {
        this.cityInf = cityInf;
    }

    public EvalResultInfo getEvalResult() {
        return evalResult;
    }

    public void setEvalResult(EvalResultInfo evalResult) {
        this.evalResult = evalResult;
    }

    /**
     * The matching setter, setFactors, is declared further down, after the price label accessors.
     */
    public FactorsInfo getFactors() {
        return factors;
    }

    /**
     * These three nested objects are each null when their key is absent; evalResult uses
     * EvalResultInfo from the data package.
     */
    @SerializedName(value = "cityInf")
    private CityInfInfo cityInf;
    @SerializedName(value = "evalResult")
    private EvalResultInfo evalResult;
    @SerializedName(value = "factors")
    private FactorsInfo factors;

    public CarBaseInfo.NewCarPriceLabel getNewCarPriceLabel() {
        return newCarPriceLabel;
    }

    public void setNewCarPriceLabel(CarBaseInfo.NewCarPriceLabel newCarPriceLabel) {
        this.newCarPriceLabel = newCarPriceLabel;
    }

    /**
     * Key new_car_price_label, parsed into the type nested in CarBaseInfo.
     */
    @SerializedName(value = "new_car_price_label")
    private CarBaseInfo.NewCarPriceLabel newCarPriceLabel;
    /**
     * Pairs with getFactors; replaces the whole FactorsInfo reference.
     */
    public void setFactors(FactorsInfo factors) {
        this.factors = factors;
    }

    /**
     * Static holder for the city block; like the province block, every value including the
     * flag-like ones is a String.
     */
    public static class CityInfInfo implements Serializable {

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getProvId() {
            return provId;
        }

        public void setProvId(String provId) {
            this.provId = provId;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }

        public String getDisplayOrder() {
            return displayOrder;
        }

        public void setDisplayOrder(String displayOrder) {
            this.displayOrder = displayOrder;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLot() {
            return lot;
        }

        public void setLot(String lot) {
            this.lot = lot;
        }

        public String getEnabled() {
            return enabled;
        }

        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }

        public String getHotLevel() {
            return hotLevel;
        }

        public void setHotLevel(String hotLevel) {
            this.hotLevel = hotLevel;
        }

        public String getSld() {
            return sld;
        }

        public void setSld(String sld) {
            this.sld = sld;
        }

        public String getSellEnabled() {
            return sellEnabled;
        }

        public void setSellEnabled(String sellEnabled) {
            this.sellEnabled = sellEnabled;
        }

        public String getInitial() {
            return initial;
        }

        public void setInitial(String initial) {
            this.initial = initial;
        }

        public String getAdminCode() {
            return adminCode;
        }

        public void setAdminCode(String adminCode) {
            this.adminCode = adminCode;
        }

        public String getHasTrustedCar() {
            return hasTrustedCar;
        }

        public void setHasTrustedCar(String hasTrustedCar) {
            this.hasTrustedCar = hasTrustedCar;
        }

        public String getLoanEnabled() {
            return loanEnabled;
        }

        public void setLoanEnabled(String loanEnabled) {
            this.loanEnabled = loanEnabled;
        }

        public String getInspectEnabled() {
            return inspectEnabled;
        }

        public void setInspectEnabled(String inspectEnabled) {
            this.inspectEnabled = inspectEnabled;
        }

        public String getCityAlias() {
            return cityAlias;
        }

        public void setCityAlias(String cityAlias) {
            this.cityAlias = cityAlias;
        }

        public String getConsumptionLoanEnabled() {
            return consumptionLoanEnabled;
        }

        public void setConsumptionLoanEnabled(String consumptionLoanEnabled) {
            this.consumptionLoanEnabled = consumptionLoanEnabled;
        }

        public String getHelpBuyEnabled() {
            return helpBuyEnabled;
        }

        public void setHelpBuyEnabled(String helpBuyEnabled) {
            this.helpBuyEnabled = helpBuyEnabled;
        }

        public String getEnsureSalePricingEnabled() {
            return ensureSalePricingEnabled;
        }

        public void setEnsureSalePricingEnabled(String ensureSalePricingEnabled) {
            this.ensureSalePricingEnabled = ensureSalePricingEnabled;
        }

        public String getPlatePrefix() {
            return platePrefix;
        }

        public void setPlatePrefix(String platePrefix) {
            this.platePrefix = platePrefix;
        }

        public String getFinancingEnabled() {
            return financingEnabled;
        }

        public void setFinancingEnabled(String financingEnabled) {
            this.financingEnabled = financingEnabled;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * The annotations fix the JSON keys, and each field defaults to null when its key is
         * absent.
         */
        @SerializedName(value = "city_id")
        private String cityId;
        @SerializedName(value = "city_name")
        private String cityName;
        @SerializedName(value = "city_code")
        private String cityCode;
        /**
         * Uses the same JSON key, prov_id, as ProvInfInfo; both are Strings, so matching a city to
         * a province is a text comparison.
         */
        @SerializedName(value = "prov_id")
        private String provId;
        @SerializedName(value = "zone_id")
        private String zoneId;
        @SerializedName(value = "display_order")
        private String displayOrder;
        /**
         * lat and lot are text, so they must be parsed before any numeric use.
         */
        @SerializedName(value = "lat")
        private String lat;
        @SerializedName(value = "lot")
        private String lot;
        @SerializedName(value = "enabled")
        private String enabled;
        @SerializedName(value = "hot_level")
        private String hotLevel;
        @SerializedName(value = "sld")
        private String sld;
        /**
         * A String field under sell_enabled, distinct from the top-level boolean read from
         * sellEnabled; the two are never reconciled here.
         */
        @SerializedName(value = "sell_enabled")
        private String sellEnabled;
        @SerializedName(value = "initial")
        private String initial;
        @SerializedName(value = "admin_code")
        private String adminCode;
        @SerializedName(value = "has_trusted_car")
        private String hasTrustedCar;
        @SerializedName(value = "loan_enabled")
        private String loanEnabled;
        @SerializedName(value = "inspect_enabled")
        private String inspectEnabled;
        @SerializedName(value = "city_alias")
        private String cityAlias;
        @SerializedName(value = "consumption_loan_enabled")
        private String consumptionLoanEnabled;
        @SerializedName(value = "help_buy_enabled")
        private String helpBuyEnabled;
        @SerializedName(value = "ensure_sale_pricing_enabled")
        private String ensureSalePricingEnabled;
        /**
         * Stored as received; this class does no trimming or case handling.
         */
        @SerializedName(value = "plate_prefix")
        private String platePrefix;
        @SerializedName(value = "financing_enabled")
        private String financingEnabled;
        /**
         * Shares the key name update_time with ProvInfInfo, but each block has its own field, so
         * the two values stay independent.
         */
        @SerializedName(value = "update_time")
        private String updateTime;
    }
}
