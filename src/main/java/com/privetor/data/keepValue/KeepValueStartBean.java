package com.privetor.data.keepValue;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class KeepValueStartBean implements Serializable {
}
