package com.privetor.data.carloan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarloanChannelInfo implements Serializable {
    public String channelName;
    public String icon;
    /** The form fields this lender asks for (model_id, customer_name ...). */
    public List<Option> options;

    public static class Option implements Serializable {
        public String name;
    }

    /** The field names seen so far; the bit of each is its place in this list. */
    private static final List<String> FLAG_NAMES = new ArrayList<>();

    /**
     * Bit of one form field in the flags of the chosen lenders: each field name has its own bit
     * (of the first 32 names seen).
     */
    public static int getFlag(String name) {
        if (!FLAG_NAMES.contains(name)) {
            FLAG_NAMES.add(name);
        }
        return 1 << FLAG_NAMES.indexOf(name);
    }
}
