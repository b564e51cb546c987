/*
 * Holds two lists from one reply, entry buttons and hot brands, as public fields that Gson fills
 * and that are readable directly. Both stay null when the reply omits them.
 */
package com.privetor.data.newEnergy;

import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewEnergyButtonInfo implements Serializable {
    public List<ButtonsInfo> buttons;
    public List<HotBrandsInfo> hotBrands;

    public static class ButtonsInfo implements Serializable {
        private String title;
        private String imageUrl;
        private String link;
        /**
         * Kept as the int the server sends; no value is interpreted in this class.
         */
        private int needLogin;
        private HomeZhugeEvent event;

        public String getLink() {
            return link;
        }

        public int getNeedLogin() {
            return needLogin;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class HotBrandsInfo implements Serializable {
        private String brandId;
        private String brandName;

        public String getBrandId() {
            return brandId;
        }
        /**
         * Declared between the getters; field order has no effect on how Gson fills it.
         */
        private String icon;

        public String getBrandName() {
            return brandName;
        }

        public String getIcon() {
            return icon;
        }
    }
}
