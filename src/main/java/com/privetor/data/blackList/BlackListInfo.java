package com.privetor.data.blackList;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class BlackListInfo implements Serializable {
}
