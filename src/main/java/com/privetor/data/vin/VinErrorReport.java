package com.privetor.data.vin;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class VinErrorReport implements Serializable {
    private String msg;
    private String status;
    private String content;
    private String driveLicencePic;
    private String vehicleLicencePic;
    private String consolePic;
    private String frontPic;
    private java.util.List<String> pic;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDriveLicencePic() {
        return driveLicencePic;
    }

    public void setDriveLicencePic(String driveLicencePic) {
        this.driveLicencePic = driveLicencePic;
    }

    public String getVehicleLicencePic() {
        return vehicleLicencePic;
    }

    public void setVehicleLicencePic(String vehicleLicencePic) {
        this.vehicleLicencePic = vehicleLicencePic;
    }

    public String getConsolePic() {
        return consolePic;
    }

    public void setConsolePic(String consolePic) {
        this.consolePic = consolePic;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public void setFrontPic(String frontPic) {
        this.frontPic = frontPic;
    }

    public java.util.List<String> getPic() {
        return pic;
    }

    public void setPic(java.util.List<String> pic) {
        this.pic = pic;
    }
}
