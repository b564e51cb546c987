package com.privetor.data.invite;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class Contact implements Serializable {
    private int type;
    private String name;
    private boolean selected;
    private String key;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
