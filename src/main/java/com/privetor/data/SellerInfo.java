/*
 * Carries three strings of a dealer as Gson reads them: name, address and a detail URL. The
 * accessors pass values through unchanged, and any key the reply lacks stays null.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A car dealer: id, name, address and the page of its shop.
 */
public class SellerInfo implements Serializable {
    private String dealer_name;
    private String address;
    private String detail_url;

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }
}
