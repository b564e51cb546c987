package com.privetor.data.vin;

import java.io.Serializable;

/**
 * One labelled value of a list: a filter tag (key and label) or a line of a VIN result.
 */
public class TagInfo implements Serializable {
    private String type;
    private String value;

    public TagInfo() {
    }

    public TagInfo(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
