package com.privetor.data.post;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PostGetCategorysInfo implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
