/*
 * Mutable pair of a label string and a value string, both null until set.
 */
package com.privetor.component;

public class LabelPair {
    String label;
    String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
