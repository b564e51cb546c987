/*
 * Describes one filter group: the options it offers, its type and title, and the values and names
 * the user picked. The picks are plain strings set from outside, and the mode is fixed when the
 * object is built.
 */
package com.privetor.data;

import java.util.List;

public class FilterItem {
    private String selectedValues;
    private String selectedNames;
    /**
     * The mode stays 1 unless the four-argument constructor sets another value, since no setter
     * exists.
     */
    private int selectedMode = 1;
    private List<TwoInfo> list;
    private String type;
    private String title;

    /**
     * Leaves selectedMode at its default of 1, and both selected strings at null.
     */
    public FilterItem(List<TwoInfo> list, String type,String title) {
        this.list = list;
        this.type = type;
        this.title = title;
    }


    public FilterItem(int selectedMode, List<TwoInfo> list, String type,String title) {
        this.selectedMode = selectedMode;
        this.list = list;
        this.type = type;
        this.title = title;
    }

    public String getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(String selectedValues) {
        this.selectedValues = selectedValues;
    }

    public String getSelectedNames() {
        return selectedNames;
    }

    public void setSelectedNames(String selectedNames) {
        this.selectedNames = selectedNames;
    }

    /**
     * This is read-only, so to change the mode you must build a new FilterItem.
     */
    public int getSelectedMode() {
        return selectedMode;
    }


    public List<TwoInfo> getList() {
        return list;
    }

    public void setList(List<TwoInfo> list) {
        this.list = list;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
