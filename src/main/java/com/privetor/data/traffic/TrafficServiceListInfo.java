/*
 * Holds two views of service items: home, a flat list of HomeInfo, and list, named groups
 * (ListInfoX) that each hold their own HomeInfo list. The two-argument HomeInfo constructor builds
 * an item in code from an id and a name, while the no-argument one is the one Gson can use. Ids
 * and names can be changed after parsing, but neither list can be replaced.
 */
package com.privetor.data.traffic;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class TrafficServiceListInfo implements Serializable {
    private List<HomeInfo> home;
    private List<ListInfoX> list;
    public List<HomeInfo> getHome() {
        return home;
    }
    public List<ListInfoX> getList() {
        return list;
    }

    public static class HomeInfo implements Serializable {
        private String id;
        private String name;
        private String data;

        public HomeInfo() {
        }

        /**
         * Leaves data null, so an item built here carries only its id and name.
         */
        public HomeInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class ListInfoX implements Serializable {
        private List<HomeInfo> list;
        private String name;
        public List<HomeInfo> getList() {
            return list;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
