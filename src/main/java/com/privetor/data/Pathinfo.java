package com.privetor.data;

import java.util.List;
import java.util.Map;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class Pathinfo implements Serializable {
    private Map<String, String> map;
    private List<String> list;

    public Map<String, String> getMap() {
        return map;
    }

    public List<String> getList() {
        return list;
    }
}
