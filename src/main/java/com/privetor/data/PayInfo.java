/*
 * Carries a payment order: order number, product name and description, amount, and alipayCallback,
 * plus id, content, active, base fee, create time, device number, discount, month and tariff code.
 * The first five members have both getters and setters. The other nine have setters only, so code
 * shown here cannot read them back.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PayInfo implements Serializable {
    /**
     * orderNumber and the members after it have setters, so a caller can fill the object without a
     * reply.
     */
    private String orderNumber;
    private String productName;
    private String productDesc;
    /**
     * amount is a string, so parse it before any arithmetic. The object itself checks no format.
     */
    private String amount;
    private String alipayCallback;
    private String id;
    private String content;
    /**
     * active, baseFee, discount and month are strings too. No range or format is checked when they
     * are set.
     */
    private String active;
    private String baseFee;
    private String createTime;
    private String deviceNum;
    private String discount;
    private String month;
    private String tariffCode;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAlipayCallback() {
        return alipayCallback;
    }

    public void setAlipayCallback(String alipayCallback) {
        this.alipayCallback = alipayCallback;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setBaseFee(String baseFee) {
        this.baseFee = baseFee;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }
}
