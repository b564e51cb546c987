/*
 * Holds one selector history entry: an initial letter, an int id and a name, plus a series name
 * and an int series id. Each field has a plain getter and setter. Both ids are ints, so a missing
 * one reads as 0.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarSelectorHisInfo implements Serializable {
    private String initial;
    private int id;
    private String name;
    private String seriesName;
    private int seriesId;

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }
}
