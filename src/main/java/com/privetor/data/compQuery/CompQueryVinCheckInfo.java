package com.privetor.data.compQuery;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CompQueryVinCheckInfo implements Serializable {
}
