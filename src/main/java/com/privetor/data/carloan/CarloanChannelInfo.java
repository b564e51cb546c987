package com.privetor.data.carloan;

import java.io.Serializable;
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

    /**
     * Bit of one form field in the flags of the chosen lenders: each field name has its own bit.
     */
    public static int getFlag(String name) {
        return 1 << (name.hashCode() & 31);
    }
}
