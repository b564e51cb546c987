/*
 * Holds a reply as three fields: a boolean status, a data string and a message. Each field has a
 * plain getter and setter with no checks, and status stays false until set.
 */
package com.privetor.data;

/**
 * A server reply read as status, data text and message.
 */
public class BaseJson {
    private boolean status;
    private String data;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
