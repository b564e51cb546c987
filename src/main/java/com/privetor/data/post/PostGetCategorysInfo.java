package com.privetor.data.post;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class PostGetCategorysInfo implements Serializable {
    private String id;
    private String column_id;
    private String name;

    public String getId() {
        return id;
    }

    public String getColumn_id() {
        return column_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
