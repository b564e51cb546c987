/*
 * Carries a reply with an upload task id, a VIN, plate and engine numbers, and a CarType made of
 * an id and a name. The data string has no accessor here.
 */
package com.privetor.data;

import java.io.File;
import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewVinInfo implements Serializable {
    private String data;
    private String uploadTaskId;
    private String vin;
    private String plate_num;
    private CarType carType;
    /**
     * file is transient, so it is neither parsed from the reply nor serialized. A caller attaches
     * it with setFile.
     */
    private transient File file;
    private String engine_num;

    public String getUploadTaskId() {
        return uploadTaskId;
    }

    public String getVin() {
        return vin;
    }

    public String getPlate_num() {
        return plate_num;
    }

    public CarType getCarType() {
        return carType;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getEngine_num() {
        return engine_num;
    }

    /**
     * CarType exposes id and name as public fields with no getters.
     */
    public static class CarType implements Serializable {
        public String id;
        public String name;
    }
}
