package com.privetor.data.assess;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarType implements Serializable {
    private String name;
    private String summary;
    private int use_type;
    private String text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public int getUse_type() {
        return use_type;
    }

    public String getText() {
        return text;
    }
}
