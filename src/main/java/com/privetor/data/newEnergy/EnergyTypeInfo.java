package com.privetor.data.newEnergy;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class EnergyTypeInfo implements Serializable {
}
