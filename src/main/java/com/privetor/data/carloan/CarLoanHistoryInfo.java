package com.privetor.data.carloan;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class CarLoanHistoryInfo implements Serializable {
    public List<ListInfo> list;

    public static class ListInfo implements Serializable {
        public String id;
        public String modelName;
        public String cityName;
        public String datetime;
        /** "1": the application can still be cancelled. */
        public String status;
        public List<ChannelsInfo> channels;

        public static class ChannelsInfo implements Serializable {
            public String icon;
        }
    }
}
