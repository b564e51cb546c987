package com.privetor.data.mortgage;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class MortgageStateInfo implements Serializable {

    public static class CarTypeInfo implements Serializable {
    }
}
