/*
 * Holds one entry as five strings: score, price, address, content and time, each with a plain
 * getter and setter. Score and price are text, so arithmetic on them needs parsing first, and time
 * is never parsed into a date here.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class IllegalInfo implements Serializable {
    private String score;
    private String price;
    private String address;
    private String content;
    private String time;

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
