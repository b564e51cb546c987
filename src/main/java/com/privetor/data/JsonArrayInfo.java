package com.privetor.data;

import com.privetor.net.HttpHelper;

import java.util.ArrayList;

/**
 * The envelope of a server reply whose data is a list: {"status":true,"code":1,"msg":"ok","data":[...]}.
 */
public class JsonArrayInfo<T> implements HttpHelper.ApiResponse {
    private boolean status;
    private int code;
    private String msg;
    private ArrayList<T> data;

    @Override
    public boolean isStatus() {
        return status;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public ArrayList<T> getData() {
        return data;
    }
}
