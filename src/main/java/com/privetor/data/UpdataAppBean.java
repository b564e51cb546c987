package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class UpdataAppBean implements Serializable {
    private String version;
    private String title;
    private String desc;
    private String update_url;
    private String update_status;

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getUpdate_status() {
        return update_status;
    }
}
