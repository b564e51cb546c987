/*
 * Carries one named price entry: priceMap maps a key to a price string, alongside an update time,
 * an id and a name. Every member has a setter, and all but id can be read back.
 */
package com.privetor.data;

import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class OilPriceInfo implements Serializable {
    /**
     * priceMap is null when absent. Its keys and values are strings as sent.
     */
    private Map<String, String> priceMap;
    private String updateTime;
    private String id;
    private String name;

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<String, String> priceMap) {
        this.priceMap = priceMap;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
