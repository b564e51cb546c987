package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ResidualInfo implements Serializable {
    private String list;
    private String saleDateRange;
    private String dealerSaleDays;
    private String personSaleDays;
    private String price;
    private String year;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getSaleDateRange() {
        return saleDateRange;
    }

    public void setSaleDateRange(String saleDateRange) {
        this.saleDateRange = saleDateRange;
    }

    public String getDealerSaleDays() {
        return dealerSaleDays;
    }

    public void setDealerSaleDays(String dealerSaleDays) {
        this.dealerSaleDays = dealerSaleDays;
    }

    public String getPersonSaleDays() {
        return personSaleDays;
    }

    public void setPersonSaleDays(String personSaleDays) {
        this.personSaleDays = personSaleDays;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
