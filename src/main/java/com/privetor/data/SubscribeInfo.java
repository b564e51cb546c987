/*
 * Holds one subscription's car filter (location, make, price, age, mileage and similar criteria,
 * all as strings) and turns it into request parameters through toBookCarMap. The setters store
 * values as given, except setMade_, which swaps "0" for an empty string. toBookCarMap copies most
 * fields under request keys, adds ds only when the normalized standard exists, and expands the
 * comma-separated ignored-city ids into JSON city records when asked. The city and province names,
 * title, subKey and hasNew stay on the object and never go into the map.
 */
package com.privetor.data;

import android.text.TextUtils;

import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.util.NumberUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订阅实体类
 */
public class SubscribeInfo implements Serializable {
    /**
     * id is sent as the map's "id" entry and highlight_config as "highlightConfig".
     */
    private String id, highlight_config;
    private String bodyType;
    private String seatNumber;
    private String source;
    private String color_;
    private String made_;
    private String standard_;
    private String subKey_;
    private String brandId_;
    private String seriesId_;
    private String modelId_;
    private String carPrice_;
    private String carAge_;
    private String carLiter_;
    private String provId_;
    private String cityId_;
    private String sellerType_;
    private String gearType_;
    private String engineType_;
    private String carMile_;
    private String level_;
    private String cityName_;
    private String provName_;
    private String brandName_;
    private String seriesName_;
    private String modelName_;
    private String title_;
    private String driveType; //驱动方式
    private String fuelType; // 燃料类型
    /**
     * Defaults to false; only reachable through isHasNew and setHasNew, and toBookCarMap never
     * sends it.
     */
    private boolean hasNew_;
    /**
     * Comma-separated city ids, for example "12,34"; toBookCarMap either passes this string
     * through as is or expands it into JSON city records.
     */
    private String ignoreCity;

    /**
     * Public and named for Gson, so it is read and written under the JSON key country;
     * toBookCarMap reads the field directly rather than through an accessor.
     */
    @SerializedName(value = "country")
    public String country;

    /**
     * Builds the request parameters for this filter. HashMap accepts null values, so any field
     * never set goes in as a null entry rather than being left out, and callers that serialize the
     * map must cope with that. With convertIgnoreCities false the ignore_cities entry is the raw
     * id string; with true it is a JSON array of city records.
     */
    public HashMap<String, String> toBookCarMap(boolean convertIgnoreCities) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Several request keys differ from the field names: carMile goes out as mile, carAge as
        // year, made_ as makerType, source as carSource and standard as ds.
        map.put("id", id);
        map.put("city", getCityId());
        map.put("prov", getProvId());
        map.put("brand", getBrandId());
        map.put("series", getSeriesId());
        map.put("model", getModelId());
        map.put("engine", getEngineType());
        map.put("gear", getGearType());
        map.put("mile", getCarMile());
        map.put("year", getCarAge());
        map.put("price", getCarPrice());
        map.put("liter", getCarLiter());
        map.put("sellerType", getSellerType());
        map.put("level", getLevel());
        map.put("color", getColor_());
        map.put("makerType", getMade_());
        map.put("brandName", getBrandName());
        map.put("series_name", getSeriesName());
        map.put("modelName", getModelName());
        map.put("fuel_type", getFuelType());
        map.put("carSource", getSource());
        map.put("driveType", getDriveType());
        map.put("seatNumber", getSeatNumber());
        map.put("body_type", getBodyType());
        map.put("highlightConfig", getHighlight_config());
        map.put("country",country);
        // normalizeRangeEnd decides what the standard becomes; ds is added only when it returns
        // non-null, so an absent result leaves ds out of the map instead of mapping it to null.
        String standard = CommonUtils.normalizeRangeEnd(getStandard());
        if (standard != null) {
            map.put("ds", standard);
        }
        String ignoreCityStr = getIgnoreCity();
        if (convertIgnoreCities) {
            List<CityInfo> list_cities = new ArrayList<>();
            // A null ignoreCity is treated as "", and Android's TextUtils.split returns an empty
            // array for an empty string, so the loop runs zero times and an empty list is
            // serialized.
            for (String cityId : TextUtils.split(ignoreCityStr == null ? "" : ignoreCityStr, ",")) {
                // Each piece is turned into an int by NumberUtils and looked up in Data; ids are
                // not de-duplicated, so "12,12" yields two identical records when city 12 is
                // known.
                int id = NumberUtils.toInt(cityId);
                String cityName = Data.getCityName(id);
                // Ids whose name lookup comes back blank are dropped without error, so "12,99"
                // gives one record when only city 12 has a name.
                if (CommonUtils.isBlank(cityName)) {
                    continue;
                }
                CityInfo cityInfo = new CityInfo();
                cityInfo.setCityName(cityName);
                cityInfo.setId(id);
                // Province id and name are both looked up from the same city id, so each record
                // carries its own province.
                int provId = Data.getCityProvinceID(id);
                String provName = Data.getCityProvinceName(id);
                cityInfo.setProvinceId(provId);
                cityInfo.setProvinceName(provName);
                list_cities.add(cityInfo);
            }
            // The list becomes the JSON text stored under ignore_cities; with no known cities it
            // is the JSON of an empty list.
            String json_cities = JsonUtils.listToJson(list_cities);
            map.put("ignore_cities", json_cities);
        } else {
            // Unconverted, the original comma string, or null, is sent as is.
            map.put("ignore_cities", ignoreCityStr);
        }
        return map;
    }

    public String getHighlight_config() {
        return highlight_config;
    }

    public void setHighlight_config(String highlight_config) {
        this.highlight_config = highlight_config;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIgnoreCity() {
        return ignoreCity;
    }

    public void setIgnoreCity(String ignoreCity) {
        this.ignoreCity = ignoreCity;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getColor_() {
        return color_;
    }

    public void setColor_(String color_) {
        this.color_ = color_;
    }

    public String getMade_() {
        return made_;
    }

    public void setMade_(String made_) {
        // "0" is stored as an empty string, so getMade_ and the makerType entry give "" for it;
        // any other value, including null, is kept as given.
        if ("0".equals(made_)) {
            this.made_ = "";
        } else {
            this.made_ = made_;
        }
    }

    public String getStandard() {
        return standard_;
    }

    public void setStandard(String standard_) {
        this.standard_ = standard_;
    }

    public String getSubKey() {
        return subKey_;
    }

    public void setSubKey(String subKey_) {
        this.subKey_ = subKey_;
    }

    public String getBrandId() {
        return brandId_;
    }

    public void setBrandId(String brandId_) {
        this.brandId_ = brandId_;
    }

    public String getSeriesId() {
        return seriesId_;
    }

    public void setSeriesId(String seriesId_) {
        this.seriesId_ = seriesId_;
    }

    public String getModelId() {
        return modelId_;
    }

    public void setModelId(String modelId_) {
        this.modelId_ = modelId_;
    }

    public String getCarPrice() {
        return carPrice_;
    }

    public void setCarPrice(String carPrice_) {
        this.carPrice_ = carPrice_;
    }

    public String getCarAge() {

        return carAge_;
    }

    public void setCarAge(String carAge_) {
        this.carAge_ = carAge_;
    }

    public String getCarLiter() {
        return carLiter_;
    }

    public void setCarLiter(String carLiter_) {
        this.carLiter_ = carLiter_;
    }

    public String getProvId() {
        return provId_;
    }

    public void setProvId(String provId_) {
        this.provId_ = provId_;
    }

    public String getCityId() {
        return cityId_;
    }

    public void setCityId(String cityId_) {
        this.cityId_ = cityId_;
    }

    public String getSellerType() {
        return sellerType_;
    }

    public void setSellerType(String sellerType_) {
        this.sellerType_ = sellerType_;
    }

    public String getGearType() {
        return gearType_;
    }

    public void setGearType(String gearType_) {
        this.gearType_ = gearType_;
    }

    public String getEngineType() {
        return engineType_;
    }

    public void setEngineType(String engineType_) {
        this.engineType_ = engineType_;
    }

    public String getCarMile() {
        return carMile_;
    }

    public void setCarMile(String carMile_) {
        this.carMile_ = carMile_;
    }

    public boolean isHasNew() {
        return hasNew_;
    }

    public void setHasNew(boolean hasNew_) {
        this.hasNew_ = hasNew_;
    }

    public String getCityName() {
        return cityName_;
    }

    public void setCityName(String cityName_) {
        this.cityName_ = cityName_;
    }

    public String getProvName() {
        return provName_;
    }

    public void setProvName(String provName_) {
        this.provName_ = provName_;
    }

    public String getBrandName() {
        return brandName_;
    }

    public void setBrandName(String brandName_) {
        this.brandName_ = brandName_;
    }

    public String getSeriesName() {
        return seriesName_;
    }

    public void setSeriesName(String seriesName_) {
        this.seriesName_ = seriesName_;
    }

    public String getModelName() {
        return modelName_;
    }

    public void setModelName(String modelName_) {
        this.modelName_ = modelName_;
    }


    public String getTitle() {
        return title_;
    }

    public void setTitle(String title_) {
        this.title_ = title_;
    }

    public String getLevel() {
        return level_;
    }

    public void setLevel(String level_) {
        this.level_ = level_;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getDriveType() {
        return driveType;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

}
