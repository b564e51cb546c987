package com.privetor.data.carinfo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarInfoConfigInfo implements Serializable {

    public List<TypesInfo> types;

    public static class TypesInfo implements Serializable {
        public String id;
        public String name;
    }
}
