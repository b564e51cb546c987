package com.privetor.data.keepValue;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class KeepValueBean implements Serializable {
    public String brand_id;
    public String series_id;
    public String series_name;
    public String series_5years_residual;
}
