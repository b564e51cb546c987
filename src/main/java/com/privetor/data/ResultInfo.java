package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ResultInfo implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }
}
