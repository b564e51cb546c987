/*
 * Carries screen metrics as four strings: dpi, density, width and height. All are text, so any
 * numeric use needs parsing by the caller.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SystemScreenBean implements Serializable {
    private String densityDpi;
    /**
     * density has only a setter here, so code outside this class can read it only through
     * serialization or reflection.
     */
    private String density;
    private String screenWidth;
    private String screenHeight;

    public String getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(String densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }
}
