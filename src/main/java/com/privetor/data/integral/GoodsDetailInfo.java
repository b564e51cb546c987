package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class GoodsDetailInfo implements Serializable {
    private String data;
    private int status;
    private int cost;
    private int type;
    private String big_pic;
    private String name;
    private String desc;
    private int user_total_score;
    private String id;

    public int getStatus() {
        return status;
    }

    public int getCost() {
        return cost;
    }

    public int getType() {
        return type;
    }

    public String getBig_pic() {
        return big_pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public int getUser_total_score() {
        return user_total_score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
