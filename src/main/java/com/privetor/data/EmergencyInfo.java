/*
 * Holds two lists of emergency phone entries: insurance lines and road assistance lines. Both
 * entry types carry a tel, its display text and a description, and only insurance entries add a
 * full_icon string. The outer getters return the lists as stored, or null if absent; nothing here
 * sorts, filters or copies them.
 */
package com.privetor.data;

import java.util.List;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class EmergencyInfo implements Serializable {
    private List<InsuranceTelBean> insurance_tel;
    private List<RoadAssistanceBean> road_assistance;

    public List<InsuranceTelBean> getInsurance_tel() {
        return insurance_tel;
    }

    public List<RoadAssistanceBean> getRoad_assistance() {
        return road_assistance;
    }

    public static class InsuranceTelBean implements Serializable {
        private String full_icon;
        private String tel_text;
        private String desc;
        private String tel;

        public String getFull_icon() {
            return full_icon;
        }

        public String getTel_text() {
            return tel_text;
        }

        public String getDesc() {
            return desc;
        }

        public String getTel() {
            return tel;
        }
    }

    public static class RoadAssistanceBean implements Serializable {
        private String tel_text;
        private String desc;
        private String tel;

        public String getTel_text() {
            return tel_text;
        }

        public String getDesc() {
            return desc;
        }

        public String getTel() {
            return tel;
        }
    }
}
