/*
 * Wraps a server reply whose data is a single object of type T and exposes it through the
 * HttpHelper.ApiResponse accessors. Unlike the list envelope, code and data have setters, so a
 * caller can build a reply itself or rewrite one after parsing.
 */
package com.privetor.data;

import com.privetor.net.HttpHelper;

/**
 * The envelope of a server reply whose data is one object: {"status":true,"code":1,"msg":"ok","data":{...}}.
 */
public class JsonObjectInfo<T> implements HttpHelper.ApiResponse {
    private boolean status;
    private int code;
    private String msg;
    private T data;

    @Override
    public boolean isStatus() {
        return status;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
