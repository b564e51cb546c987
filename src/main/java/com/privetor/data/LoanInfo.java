/*
 * Carries one loan entry from a reply: its type, a show flag, a link, names, a count, an id and a
 * description. Most string members have setters. check is a boolean kept with the entry, and
 * setCheck can change it after parsing.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class LoanInfo implements Serializable {
    /**
     * loan_type and show are ints, so a member the reply leaves out reads as 0. Nothing here
     * limits them to any fixed set of values.
     */
    private int loan_type;
    private int show;
    private String link;
    /**
     * check is false until the reply or setCheck sets it.
     */
    private boolean check;
    private String channel_name;
    private String name;
    private String count;
    private String id;
    private String desc;

    public int getLoan_type() {
        return loan_type;
    }

    public int getShow() {
        return show;
    }

    public String getLink() {
        return link;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
