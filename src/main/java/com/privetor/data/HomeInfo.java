/*
 * Holds an app_check flag, false unless set, and id and name strings with getters and setters. The
 * data string has no accessor, and CarListBean declares no fields.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class HomeInfo implements Serializable {
    private boolean app_check;

    public boolean isApp_check() {
        return app_check;
    }

    private String id;
    private String name;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class CarListBean implements Serializable {
    }
}
