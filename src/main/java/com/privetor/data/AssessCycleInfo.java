/*
 * Holds sale-cycle figures as text: dealer and private sale days, a prior price, a sale rate, a
 * sale date range and a min/max pair. prePrice, saleRate and saleDateRange are public fields as
 * well as having accessors, so they can be assigned directly without the setters; the other fields
 * are private.
 */
package com.privetor.data;

public class AssessCycleInfo {

    private String dealerSaleDays;

    private String personSaleDays;

    public String prePrice;

    public String getPrePrice() {
        return prePrice;
    }

    public String getSaleRate() {
        return saleRate;
    }

    public String getSaleDateRange() {
        return saleDateRange;
    }

    public void setPrePrice(String prePrice) {
        this.prePrice = prePrice;
    }

    public void setSaleRate(String saleRate) {
        this.saleRate = saleRate;
    }

    public void setSaleDateRange(String saleDateRange) {
        this.saleDateRange = saleDateRange;
    }

    public String saleRate;

    public String saleDateRange;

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

    /**
     * min and max are stored as given; nothing checks that min does not exceed max, or that either
     * one parses as a number.
     */
    private String min;

    private String max;

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

}
