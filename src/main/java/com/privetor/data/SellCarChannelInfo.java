package com.privetor.data;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Every value, including car age, mileage, choose count and cash return, is stored as a String.
 * Callers converting them must handle null or non-numeric text.
 */
public class SellCarChannelInfo {
    @c_2(a = "alias_name")
     private String aliasName;
    @c_2(a = "car_age")
     private String carAge;
    @c_2(a = "car_mile")
     private String carMile;

    @c_2(a = "cash_return")
     private String cashReturn;

    @c_2(a = "channel_desc")
     private String channelDesc;
    @c_2(a = "channel_name")
     private String channelName;

    @c_2(a = "channel_type")
     private String channelType;

    @c_2(a = "choose_times")
     private String chooseTimes;

    @c_2(a = "logo")
     private String logo;
    @c_2(a = "platform_desc")
     private String platformDesc;
    /**
     * Tags come in three independent forms here, this one, specialTagsArray and specialTagsStr.
     * Setting one does not update the others.
     */
    @c_2(a = "special_tags")
     private String specialTags;

    /**
     * The list is stored and returned by reference, with no copy made.
     */
    @c_2(a = "special_tags_array")
     private List<String> specialTagsArray;

    @c_2(a = "special_tags_str")
     private String specialTagsStr;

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
