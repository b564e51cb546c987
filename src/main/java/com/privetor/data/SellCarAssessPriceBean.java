/*
 * Holds the prices returned by a vehicle valuation as plain doubles, one field per price kind,
 * with getters and setters that store and return values unchanged. No field is computed from
 * another and no ordering between low and high prices is checked, so dealer_low_sold_price can end
 * up above dealer_high_sold_price if set that way. Unset fields read as 0.0.
 */
package com.privetor.data;

/**
 * 免费车辆估值返回的价格
 */

public class SellCarAssessPriceBean {
    private double dealer_price;// 这是一个范围   用于上传车源的时候默认价格
    private double individual_price;// 这是一个范围   用于上传车源的时候默认低价
    private double help_sold_price;// 寻车价  用于发寻车
    private double dealer_buy_price;  // 收车同行价
    private double dealer_auction_price;  // 收车拍卖价
    private double dealer_low_buy_price; // 低价收车同行价
    private double dealer_low_auction_price;// 低价收车拍卖价
    private double individual_low_sold_price;// 寻车个人封顶价
    private double dealer_low_sold_price;// 寻车同行低价
    private double dealer_high_sold_price;// 寻车同行高价
    private double low_help_sold_price;// 低价寻车
    /**
     * stdevp is stored and returned like the prices, with no range check, so a negative or NaN
     * value passes through.
     */
    private double stdevp;

    /**
     * Getters return the primitive double, so a price that was never set cannot be told apart from
     * a real price of 0.0.
     */
    public double getDealer_price() {
        return dealer_price;
    }

    /**
     * Setters accept any double, including NaN and infinities, and do no rounding, so a value such
     * as 12.345 keeps full binary precision and callers must format it for display.
     */
    public void setDealer_price(double dealer_price) {
        this.dealer_price = dealer_price;
    }

    public double getIndividual_price() {
        return individual_price;
    }

    public void setIndividual_price(double individual_price) {
        this.individual_price = individual_price;
    }

    public double getHelp_sold_price() {
        return help_sold_price;
    }

    public void setHelp_sold_price(double help_sold_price) {
        this.help_sold_price = help_sold_price;
    }

    public double getDealer_buy_price() {
        return dealer_buy_price;
    }

    public void setDealer_buy_price(double dealer_buy_price) {
        this.dealer_buy_price = dealer_buy_price;
    }

    public double getDealer_auction_price() {
        return dealer_auction_price;
    }

    public void setDealer_auction_price(double dealer_auction_price) {
        this.dealer_auction_price = dealer_auction_price;
    }

    public double getDealer_low_buy_price() {
        return dealer_low_buy_price;
    }

    public void setDealer_low_buy_price(double dealer_low_buy_price) {
        this.dealer_low_buy_price = dealer_low_buy_price;
    }

    public double getDealer_low_auction_price() {
        return dealer_low_auction_price;
    }

    public void setDealer_low_auction_price(double dealer_low_auction_price) {
        this.dealer_low_auction_price = dealer_low_auction_price;
    }

    public double getIndividual_low_sold_price() {
        return individual_low_sold_price;
    }

    public void setIndividual_low_sold_price(double individual_low_sold_price) {
        this.individual_low_sold_price = individual_low_sold_price;
    }

    public double getDealer_low_sold_price() {
        return dealer_low_sold_price;
    }

    public void setDealer_low_sold_price(double dealer_low_sold_price) {
        this.dealer_low_sold_price = dealer_low_sold_price;
    }

    public double getDealer_high_sold_price() {
        return dealer_high_sold_price;
    }

    public void setDealer_high_sold_price(double dealer_high_sold_price) {
        this.dealer_high_sold_price = dealer_high_sold_price;
    }

    public double getLow_help_sold_price() {
        return low_help_sold_price;
    }

    public void setLow_help_sold_price(double low_help_sold_price) {
        this.low_help_sold_price = low_help_sold_price;
    }

    public double getStdevp() {
        return stdevp;
    }

    public void setStdevp(double stdevp) {
        this.stdevp = stdevp;
    }
}
