package com.privetor.data;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class BuyCarEvalMessBean implements Serializable {
    public String series_name;
    public String series_id;
    public String brand_id;
    public String brand_name;
    public String city_name;
}
