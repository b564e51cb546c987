package com.privetor.component;

/**
 * Told whether every row of a list is now ticked.
 */
public interface SelectAllCallback {
    void setSelectAll(boolean selectAll);
}
