package com.privetor.data.city;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them: the cities and districts whose
 * names match what was typed.
 */
public class SellCarSearchCityInfo implements Serializable {
    public List<ListInfo> list;

    public static class ListInfo implements Serializable {
        public String title;
        public String cityName;
        public String cityId;
        public String provId;
        public String distName;
        public String distId;
    }
}
