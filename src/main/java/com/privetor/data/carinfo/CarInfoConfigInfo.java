package com.privetor.data.carinfo;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarInfoConfigInfo implements Serializable {

    public static class TypesInfo implements Serializable {
    }
}
