package com.privetor.data.carloan;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarloanRecordInfo implements Serializable {
    public String cityName;
    public String tel;
    public String loanInfo;
}
