package com.privetor.data.newcar;

import java.io.Serializable;

/**
 * A city a new-car search is limited to.
 */
public class NewCarCityInfo implements Serializable {
    private int city_id;
    private int prov_id;

    public NewCarCityInfo() {
    }

    public NewCarCityInfo(int city_id, int prov_id) {
        this.city_id = city_id;
        this.prov_id = prov_id;
    }
}
