/*
 * Holds a parsed listing: a list of strings under "initial" and a list of brand and series rows
 * under "lists". Gson fills each field from the JSON key named in its @SerializedName, so a Java
 * field can be renamed freely, but changing an annotation value breaks the mapping. Keys missing
 * from the JSON leave their fields null.
 */
package com.privetor.data.newEnergy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewEnergyListInfo {
    /**
     * initial is kept apart from lists, and no code here ties its entries to the rows in lists.
     */
    @SerializedName("initial")
    private List<String> initial;
    @SerializedName("lists")
    private List<ListsInfo> lists;

    public List<String> getInitial() {
        return initial;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }

    public List<ListsInfo> getLists() {
        return lists;
    }

    public void setLists(List<ListsInfo> lists) {
        this.lists = lists;
    }

    /**
     * One row. Every value, including the ids and the price range, stays as the raw string from
     * the JSON, with no parsing or checks.
     */
    public static class ListsInfo {
        @SerializedName("brand_group")
        private String brandGroup;
        @SerializedName("brand_id")
        private String brandId;
        @SerializedName("brand_name")
        private String brandName;
        @SerializedName("series_id")
        private String seriesId;
        @SerializedName("series_name")
        private String seriesName;
        @SerializedName("price_range")
        private String priceRange;
        /**
         * A single string as sent under fuel_and_endurance; it is not split into separate values.
         */
        @SerializedName("fuel_and_endurance")
        private String fuelAndEndurance;
        @SerializedName("image")
        private String image;

        public String getBrandGroup() {
            return brandGroup;
        }

        public void setBrandGroup(String brandGroup) {
            this.brandGroup = brandGroup;
        }

        public String getBrandId() {
            return brandId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public String getFuelAndEndurance() {
            return fuelAndEndurance;
        }

        public void setFuelAndEndurance(String fuelAndEndurance) {
            this.fuelAndEndurance = fuelAndEndurance;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
