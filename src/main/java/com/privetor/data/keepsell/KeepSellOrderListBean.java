package com.privetor.data.keepsell;

import java.io.Serializable;

/**
 * One keep-sell (保卖定价) order of the order list. status: "0" evaluating, "1"/"-1" evaluated
 * and unpaid, "2" report ready; fields named as the server sends them.
 */
public class KeepSellOrderListBean implements Serializable {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }

    private String status;

    public String getStatus() {
        return status;
    }

    private String model_name;

    public String getModel_name() {
        return model_name;
    }

    private String price;

    public String getPrice() {
        return price;
    }

    private String licence_city_name;

    public String getLicence_city_name() {
        return licence_city_name;
    }

    private String reg_date;

    public String getReg_date() {
        return reg_date;
    }

    private String mileage;

    public String getMileage() {
        return mileage;
    }

    private String add_time;

    public String getAdd_time() {
        return add_time;
    }

    private String task_no;

    public String getTask_no() {
        return task_no;
    }
}
