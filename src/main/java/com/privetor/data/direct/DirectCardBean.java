package com.privetor.data.direct;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class DirectCardBean implements Serializable {
}
