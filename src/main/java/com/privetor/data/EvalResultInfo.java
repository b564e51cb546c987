/*
 * A serializable holder keeps a valuation result: a set of price strings for dealer, individual
 * and help-sold cases, including low and high bounds. Each field is reached only through its
 * getter and setter. No value is parsed, converted or checked, so any text is kept exactly as
 * given.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * 估价
 */
public class EvalResultInfo implements Serializable {
    /**
     * Unlike DealRecord, these fields have no initializer and stay null until set. Callers must
     * handle null for any price the source did not supply.
     */
    private String dealer_price;
    private String individual_price;
    private String help_sold_price;
    private String dealer_buy_price;
    private String dealer_auction_price;
    private String dealer_low_buy_price;
    private String dealer_low_auction_price;
    private String individual_low_sold_price;
    private String dealer_low_sold_price;
    private String dealer_high_sold_price;
    /**
     * low_help_sold_price sits beside help_sold_price as the other low_ fields sit beside their
     * partners. Nothing here enforces that a low value is below its partner.
     */
    private String low_help_sold_price;

    /**
     * Getters return the stored reference directly; no formatting such as units or rounding is
     * applied here.
     */
    public String getDealer_price() {
        return dealer_price;
    }

    public String getIndividual_price() {
        return individual_price;
    }

    public String getHelp_sold_price() {
        return help_sold_price;
    }

    public String getDealer_buy_price() {
        return dealer_buy_price;
    }

    public String getDealer_auction_price() {
        return dealer_auction_price;
    }

    public String getDealer_low_buy_price() {
        return dealer_low_buy_price;
    }

    public String getDealer_low_auction_price() {
        return dealer_low_auction_price;
    }

    public String getIndividual_low_sold_price() {
        return individual_low_sold_price;
    }

    public String getDealer_low_sold_price() {
        return dealer_low_sold_price;
    }

    public String getDealer_high_sold_price() {
        return dealer_high_sold_price;
    }

    public String getLow_help_sold_price() {
        return low_help_sold_price;
    }

    /**
     * Setters store the argument as is; null and empty text are accepted without any check.
     */
    public void setDealer_price(String dealer_price) {
        this.dealer_price = dealer_price;
    }

    public void setIndividual_price(String individual_price) {
        this.individual_price = individual_price;
    }

    public void setHelp_sold_price(String help_sold_price) {
        this.help_sold_price = help_sold_price;
    }

    public void setDealer_buy_price(String dealer_buy_price) {
        this.dealer_buy_price = dealer_buy_price;
    }

    public void setDealer_auction_price(String dealer_auction_price) {
        this.dealer_auction_price = dealer_auction_price;
    }

    public void setDealer_low_buy_price(String dealer_low_buy_price) {
        this.dealer_low_buy_price = dealer_low_buy_price;
    }

    public void setDealer_low_auction_price(String dealer_low_auction_price) {
        this.dealer_low_auction_price = dealer_low_auction_price;
    }

    public void setIndividual_low_sold_price(String individual_low_sold_price) {
        this.individual_low_sold_price = individual_low_sold_price;
    }

    public void setDealer_low_sold_price(String dealer_low_sold_price) {
        this.dealer_low_sold_price = dealer_low_sold_price;
    }

    public void setDealer_high_sold_price(String dealer_high_sold_price) {
        this.dealer_high_sold_price = dealer_high_sold_price;
    }

    public void setLow_help_sold_price(String low_help_sold_price) {
        this.low_help_sold_price = low_help_sold_price;
    }
}
