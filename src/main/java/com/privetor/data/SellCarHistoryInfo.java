/*
 * Holds one record of a car-sell history list as Gson fills it: string id, label, district, city
 * and name, an availability flag, an add time kept as text, and a list of channel strings. Getters
 * and setters only pass the fields through, so nothing is checked or converted here.
 */
package com.privetor.data;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SellCarHistoryInfo implements Serializable {
    private String id;
    /**
     * Gson fills a missing is_available key with false, the default of a primitive boolean.
     */
    private boolean is_available;
    private String label;
    private String dist_name;
    private String city;
    private String addTime;
    /**
     * Stays null, not empty, when the reply has no channels key, so code that loops over it needs
     * a null check first.
     */
    private List<String> channels;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIs_available() {
        return is_available;
    }

    public void setIs_available(boolean is_available) {
        this.is_available = is_available;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDist_name() {
        return dist_name;
    }

    public void setDist_name(String dist_name) {
        this.dist_name = dist_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
