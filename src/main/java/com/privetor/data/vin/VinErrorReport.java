/*
 * Holds an error report on a VIN result: the report text in content, four single picture fields
 * and a list of further pictures, all as strings.
 */
package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinErrorReport implements Serializable {
    private String content;
    private String driveLicencePic;
    private String vehicleLicencePic;
    private String consolePic;
    private String frontPic;
    /**
     * Gson leaves a field unset when the reply lacks its key, so this list is null, not empty,
     * when no extra pictures are sent.
     */
    private java.util.List<String> pic;

    public String getContent() {
        return content;
    }

    public String getDriveLicencePic() {
        return driveLicencePic;
    }

    public String getVehicleLicencePic() {
        return vehicleLicencePic;
    }

    public String getConsolePic() {
        return consolePic;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public java.util.List<String> getPic() {
        return pic;
    }
}
