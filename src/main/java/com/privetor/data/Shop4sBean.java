/*
 * Holds one dealer's phone, name, price and address, each a String with a plain getter and setter
 * that do no checks.
 */
package com.privetor.data;

public class Shop4sBean {

    /**
     * 商家电话
     */
    private String tel;

    /**
     * 商家名称
     */
    private String dealer_name;

    /**
     * 车型售价
     */
    private String price;
    /**
     * 商家地址
     */
    private String dealer_address;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public void setDealer_name(String dealer_name) {
        this.dealer_name = dealer_name;
    }

    /**
     * The price is stored as a String, so any numeric use needs the caller to parse it.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDealer_address() {
        return dealer_address;
    }

    public void setDealer_address(String dealer_address) {
        this.dealer_address = dealer_address;
    }
}
