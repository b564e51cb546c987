package com.privetor.data;

import java.io.Serializable;

/**
 * One choice of a selector dialog: the text shown (ArrayAdapter shows toString()) and the code sent
 * to the server for it.
 */
public class SelectorItem implements Serializable {
    private String text;
    private Integer value;

    public SelectorItem(String text, Integer value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
