/*
 * Holds one car of a comparison as Gson fills it: image and page URLs, model name, source, id and
 * phone, plus two nested maps of values and colors. The nested maps let a caller look up a string
 * by two keys, outer and then inner. The accessors hand the same map objects back without copying
 * them.
 */
package com.privetor.data;

import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class SingleCarCmpInfo implements Serializable {
    private String imgUrl;
    private String modelName;
    private String url;
    private String carSource;
    private String carID;
    private String tel;
    private String sourceName;
    /**
     * Lookup is values.get(outer).get(inner). Either level can be null when the reply lacks that
     * key, so each get needs a null check.
     */
    private Map<String, Map<String, String>> values;
    /**
     * Has the same shape as values, with the same two-key lookup and the same null cases.
     */
    private Map<String, Map<String, String>> colors;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCarSource() {
        return carSource;
    }

    public void setCarSource(String carSource) {
        this.carSource = carSource;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public Map<String, Map<String, String>> getValues() {
        return values;
    }

    public void setValues(Map<String, Map<String, String>> values) {
        this.values = values;
    }

    public Map<String, Map<String, String>> getColors() {
        return colors;
    }

    public void setColors(Map<String, Map<String, String>> colors) {
        this.colors = colors;
    }
}
