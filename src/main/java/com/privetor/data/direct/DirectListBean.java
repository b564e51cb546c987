/*
 * Holds one listing row as Gson fills it: picture URL, title, registration date, mileage, city,
 * post time, price and link. All are strings with getters only, and nothing converts dates,
 * mileage or price, so they are shown or parsed as sent.
 */
package com.privetor.data.direct;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class DirectListBean implements Serializable {
    private String pic_url;
    private String title;
    private String reg_date;
    private String mile_age;
    private String city_name;
    private String post_time;
    private String price;
    private String url;

    public String getPic_url() {
        return pic_url;
    }

    public String getTitle() {
        return title;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }
}
