/*
 * Holds an order list as Gson fills it: an ArrayList of ListsInfo entries. Each entry has an int
 * status and string name, order id, report URL, update time, id number, failure reason and price.
 * Name, status, report URL and failure reason have setters, so a caller can change an entry in
 * place after parsing.
 */
package com.privetor.data.executor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class ExecutorOrderListInfo implements Serializable {
    /**
     * Declared as ArrayList, so Gson builds an ArrayList here. It is null when the reply has no
     * list key.
     */
    private ArrayList<ListsInfo> list;

    public ArrayList<ListsInfo> getList() {
        return list;
    }

    public static class ListsInfo implements Serializable {
        /**
         * An int, so a missing status reads as 0.
         */
        private int status;
        private String name;
        private String orderId;
        private String reportUrl;
        private String updateTime;
        private String idNo;
        private String failedReason;
        private String price;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getIdNo() {
            return idNo;
        }

        public String getFailedReason() {
            return failedReason;
        }

        public void setFailedReason(String failedReason) {
            this.failedReason = failedReason;
        }

        public String getPrice() {
            return price;
        }
    }
}
