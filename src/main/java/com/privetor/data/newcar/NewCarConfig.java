package com.privetor.data.newcar;

import java.io.Serializable;

/**
 * A choice of a new-car filter: its label and its value. The name "-1" marks a price range typed in by the user.
 */
public class NewCarConfig implements Serializable {
    private String name;
    private String value;

    public NewCarConfig() {
    }

    public NewCarConfig(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
