package com.privetor.data.cardetail;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them: one line of the series summary
 * (what is told and its value).
 */
public class SeriesInfo implements Serializable {
    public String desc;
    public String value;
}
