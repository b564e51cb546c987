package com.privetor.data.newEnergy;

import java.io.Serializable;

/**
 * Reply data read by Gson; fields named as the server sends them.
 */
public class NewEnergyButtonInfo implements Serializable {

    public static class ButtonsInfo implements Serializable {
        private String title;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    public static class HotBrandsInfo implements Serializable {
        private String brandName;
        private String icon;

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
