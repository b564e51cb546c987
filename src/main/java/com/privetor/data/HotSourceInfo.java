/*
 * A plain holder for one hot source entry: its id, display name, icon address and car count. Each
 * field is a String with a matching getter and setter, and the field names keep their underscores.
 */
package com.privetor.data;

/**
 * Description：热门车源信息
 */
public class HotSourceInfo {
    private String car_source;
    private String source_name;
    private String icon_url;
    /**
     * The count is held as text, so callers must parse it before doing any arithmetic.
     */
    private String car_count;

    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getCar_count() {
        return car_count;
    }

    public void setCar_count(String car_count) {
        this.car_count = car_count;
    }

}
