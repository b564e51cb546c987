package com.privetor.data.integral;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ExChangeInfo implements Serializable {
}
