package com.privetor.data.infomation;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CategoryInfo implements Serializable {
}
