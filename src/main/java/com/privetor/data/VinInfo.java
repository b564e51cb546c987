/*
 * Bundles a vehicle's identifying numbers with a File, all plain fields set and read without
 * checks. It is Serializable, and java.io.File is Serializable too, so the path travels with the
 * object but the file contents do not.
 */
package com.privetor.data;

import java.io.File;
import java.io.Serializable;

public class VinInfo implements Serializable {
    private File file;
    private String engine_num; //发动机号
    private String plate_num; //车牌号码
    private String vin; //vin号

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getEngine_num() {
        return engine_num;
    }

    public void setEngine_num(String engine_num) {
        this.engine_num = engine_num;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public void setPlate_num(String plate_num) {
        this.plate_num = plate_num;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getVin() {
        return vin;
    }
}
