/*
 * Describes one channel offered for selling a car, filled by Gson from JSON using the keys in each
 * @SerializedName. Every mapped field stays null when its key is absent. The checked flag is
 * transient, so Gson's default settings neither read nor write it, and a freshly parsed instance
 * starts unchecked. Numeric-looking values such as car age, mileage, cash return and choose times
 * are kept as strings, so any arithmetic needs the caller to parse them.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellCarChannelInfo {
    @SerializedName("alias_name")
     private String aliasName;
    @SerializedName("car_age")
     private String carAge;
    @SerializedName("car_mile")
     private String carMile;

    @SerializedName("cash_return")
     private String cashReturn;

    @SerializedName("channel_desc")
     private String channelDesc;
    @SerializedName("channel_name")
     private String channelName;

    @SerializedName("channel_type")
     private String channelType;

    @SerializedName("choose_times")
     private String chooseTimes;

    @SerializedName("logo")
     private String logo;
    @SerializedName("platform_desc")
     private String platformDesc;
    /**
     * Three separate keys carry the special tags: a single string, a list and a second string.
     * Nothing here converts between them, so each is only as filled as the server sends it.
     */
    @SerializedName("special_tags")
     private String specialTags;

    @SerializedName("special_tags_array")
     private List<String> specialTagsArray;

    @SerializedName("special_tags_str")
     private String specialTagsStr;

    /**
     * Whether the user keeps this channel in the sell request. Set on the client only, never sent.
     */
    private transient boolean checked;

    /**
     * Returns false on every parsed instance until setIsChecked(true) is called, because Gson
     * skips transient fields by default.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Only the client sets this flag. Changing it does not alter any other field of the channel.
     */
    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAliasName() {
        return this.aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getChannelDesc() {
        return this.channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public String getChooseTimes() {
        return this.chooseTimes;
    }

    public void setChooseTimes(String chooseTimes) {
        this.chooseTimes = chooseTimes;
    }

    public String getCashReturn() {
        return this.cashReturn;
    }

    public void setCashReturn(String cashReturn) {
        this.cashReturn = cashReturn;
    }

    public String getCarAge() {
        return this.carAge;
    }

    public void setCarAge(String carAge) {
        this.carAge = carAge;
    }

    public String getCarMile() {
        return this.carMile;
    }

    public void setCarMile(String carMile) {
        this.carMile = carMile;
    }

    public String getSpecialTags() {
        return this.specialTags;
    }

    public void setSpecialTags(String specialTags) {
        this.specialTags = specialTags;
    }

    public String getChannelType() {
        return this.channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getPlatformDesc() {
        return this.platformDesc;
    }

    public void setPlatformDesc(String platformDesc) {
        this.platformDesc = platformDesc;
    }

    public String getSpecialTagsStr() {
        return this.specialTagsStr;
    }

    public void setSpecialTagsStr(String specialTagsStr) {
        this.specialTagsStr = specialTagsStr;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<String> getSpecialTagsArray() {
        return this.specialTagsArray;
    }

    public void setSpecialTagsArray(List<String> specialTagsArray) {
        this.specialTagsArray = specialTagsArray;
    }
}
