/*
 * Holds an accident-vehicle order list as Gson fills it: a public list of ListsInfo entries. Each
 * entry mixes public car fields (VIN, plate, engine number, type, title) with private order fields
 * reached through accessors. Status is an int and the other values are strings.
 */
package com.privetor.data.accident_vehicle;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class AccidentVehicleOrderListInfo implements Serializable {

    /**
     * Public, and null when the reply has no lists key.
     */
    public List<ListsInfo> lists;

    public static class ListsInfo implements Serializable {
        /**
         * An int, so an absent status reads as 0.
         */
        private int status;
        public String vin;
        public String carNumber;
        public String engineNo;
        public String carType;
        public String title;
        /**
         * failed_reason and failedReason are separate fields filled from two different JSON keys.
         * getFailedReason and setFailedReason touch only failedReason.
         */
        public String failed_reason;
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
