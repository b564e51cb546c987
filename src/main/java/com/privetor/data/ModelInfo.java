/*
 * Every field has a plain getter and setter, so Gson can build the object from a reply or a caller
 * can fill it field by field. ModelListInfo keeps these objects in its modelInfos list.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A car model of a series: names, guide price, engine and the years it was registered and made in.
 */
public class ModelInfo implements Serializable {
    /**
     * id is an int, so a missing member reads as 0 rather than null.
     */
    private int id;
    /**
     * year is a string, unlike the int year bounds below.
     */
    private String year;
    private String simpleName;
    private String name;
    /**
     * price is a double and reads as 0.0 when absent.
     */
    private double price;
    private String liter;
    private String gearType;
    /**
     * minRegYear and maxRegYear use camel case, while min_make_year and max_make_Year use
     * underscores, the latter with a capital Y. Gson matches these names exactly, so keep the
     * spelling when editing. All four default to 0 when absent.
     */
    private int minRegYear;
    private int maxRegYear;
    private int min_make_year;
    private int max_make_Year;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getGearType() {
        return gearType;
    }

    public void setGearType(String gearType) {
        this.gearType = gearType;
    }

    public int getMinRegYear() {
        return minRegYear;
    }

    public void setMinRegYear(int minRegYear) {
        this.minRegYear = minRegYear;
    }

    public int getMaxRegYear() {
        return maxRegYear;
    }

    public void setMaxRegYear(int maxRegYear) {
        this.maxRegYear = maxRegYear;
    }

    public int getMin_make_year() {
        return min_make_year;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }

    public int getMax_make_Year() {
        return max_make_Year;
    }

    public void setMax_make_Year(int max_make_Year) {
        this.max_make_Year = max_make_Year;
    }
}
