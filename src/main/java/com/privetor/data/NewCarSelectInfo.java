package com.privetor.data;

import com.privetor.data.newcar.NewCarConfig;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 * One filter of the new-car select wizard: its title, the request parameter it fills, and either
 * its choices (type 0; the first is the default) or a range typed in as min and max (type 1).
 */
public class NewCarSelectInfo implements Serializable {
    public static final int TYPE_RANGE = 1;

    private String title;
    private String filter_field_name;
    private int type;
    private List<NewCarConfig> options;

    public String getTitle() {
        return title;
    }

    public String getFilter_field_name() {
        return filter_field_name;
    }

    public int getType() {
        return type;
    }

    public List<NewCarConfig> getOptions() {
        return options;
    }
}
