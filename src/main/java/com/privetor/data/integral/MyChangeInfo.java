package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MyChangeInfo implements Serializable {
    private String good_name;
    private String created_at;
    private String status_content;
    private String status_content_color;
    private String code;
    private String express;

    public String getGood_name() {
        return good_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStatus_content() {
        return status_content;
    }

    public String getStatus_content_color() {
        return status_content_color;
    }

    public String getCode() {
        return code;
    }

    public String getExpress() {
        return express;
    }
}
