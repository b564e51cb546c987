/*
 * Pairs a province name with a price, both as text; both start as "", so getters return "" rather
 * than null until set.
 */
package com.privetor.data;

public class SnacksPriceInfo {
    private String provName = "";
    private String price = "";

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public String getProvName() {
        return provName;
    }
}
