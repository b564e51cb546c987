/*
 * Gson model holding exterior and interior color lists and flattening them into one display list
 * of NewCarColor entries.
 */
package com.privetor.data.car;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ColorOptions {
    @SerializedName("exterior")
    private List<NewCarColor> exterior;
    @SerializedName("interior")
    private List<NewCarColor> interior;

    /**
     * Builds a new list with the all-colors entry first. Each non-empty group then adds a header
     * entry, followed by that group's colors after each one is tagged with its group key. Tagging
     * changes the held objects, so repeated calls tag them the same way again. Example: two
     * exterior colors and a null interior list give four entries.
     */
    public List<NewCarColor> compatList() {
        List<NewCarColor> all = new ArrayList<>();
        all.add(NewCarColor.allColor());
        if (exterior != null && !exterior.isEmpty()) {
            all.add(NewCarColor.groupColor("外观"));
            for (int i = 0; i < exterior.size(); i++) {
                exterior.get(i).setGroup("exterior");
            }
            all.addAll(exterior);
        }
        if (interior != null && !interior.isEmpty()) {
            all.add(NewCarColor.groupColor("内饰"));
            for (int i = 0; i < interior.size(); i++) {
                interior.get(i).setGroup("interior");
            }
            all.addAll(interior);
        }
        return all;
    }
}
