/*
 * Holds a platform-list response: a success flag that starts false, a message, and a PlatformBean
 * list that starts empty, so the getter returns a list until setList4Platform is given null.
 */
package com.privetor.data;

import java.util.ArrayList;

public class GetPlatformResultBean {


    private boolean success_=false;

    private String message_;

    private ArrayList<PlatformBean> list4Platform = new ArrayList<>();

    public boolean isSuccess() {
        return success_;
    }

    public void setSuccess(boolean success_) {
        this.success_ = success_;
    }

    public String getMessage() {
        return message_;
    }

    public void setMessage(String message_) {
        this.message_ = message_;
    }

    public ArrayList<PlatformBean> getList4Platform() {
        return list4Platform;
    }

    public void setList4Platform(ArrayList<PlatformBean> list4Platform) {
        this.list4Platform = list4Platform;
    }
}
