/*
 * Holds a message summary reply: one total unread count and a list of category entries. Each entry
 * has its own unread count, display strings and the message type ids it covers. Gson fills the
 * fields directly, the full constructor builds an entry in code, and setInfo replaces an entry's
 * latest-message text after the entry exists.
 */
package com.privetor.data.message;

import java.io.Serializable;
import java.util.List;

/**
 * The message center summary: the unread count and one entry per message category.
 */
public class MsgCategory implements Serializable {
    /**
     * Defaults to 0 when the reply leaves the key out.
     */
    private int unreadNum;
    private List<MsgListInfo> list;

    public int getUnreadNum() {
        return unreadNum;
    }

    public List<MsgListInfo> getList() {
        return list;
    }

    /**
     * One category: unread count, name, icon, the latest message, its time and the message types
     * it gathers.
     */
    public static class MsgListInfo implements Serializable {
        private int unreadNum;
        private String name;
        private String icon;
        private String info;
        private String time;
        private List<String> type_ids;

        public MsgListInfo() {
        }

        /**
         * Keeps the given type_ids list itself, not a copy, so later changes to that list show
         * here.
         */
        public MsgListInfo(int unreadNum, String name, String icon, String info, String time, List<String> type_ids) {
            this.unreadNum = unreadNum;
            this.name = name;
            this.icon = icon;
            this.info = info;
            this.time = time;
            this.type_ids = type_ids;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getTime() {
            return time;
        }

        public List<String> getType_ids() {
            return type_ids;
        }
    }
}
