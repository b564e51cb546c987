package com.privetor.data.assess;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AssessLowerPriceLinkInfo implements Serializable {
}
