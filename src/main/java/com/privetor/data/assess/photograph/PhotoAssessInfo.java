/*
 * Holds the data for a photo-based vehicle assessment as plain getter/setter objects: identifiers
 * and the chosen model year, a price summary, the selectable years, and per-key lists of model
 * entries. The nested types only store values, except DealerPriceInfo, whose compareTo orders
 * dealer price rows by mileage so that a list of them can be sorted with Collections.sort. No
 * method here validates or transforms the stored fields, and instances share no state.
 */
package com.privetor.data.assess.photograph;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PhotoAssessInfo {
    /**
     * A Java identifier cannot begin with a digit, so the field carries a $ prefix and the
     * SerializedName annotation binds it to the key "4s_info"; renaming the field is harmless, but
     * changing the annotation value would stop it from being filled.
     */
    @SerializedName("4s_info")
    private _4sInfo $4s_info;
    private String brand_id;
    private String series_id;
    private String model_year;
    private PriceInfo price_info;
    private List<String> model_years;
    /**
     * Each string key maps to a list of ModelInfo entries, and the map is stored as given, so a
     * key with no entry yields null from get rather than an empty list.
     */
    private Map<String, List<ModelInfo>> model_list;

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getModel_year() {
        return model_year;
    }

    public void setModel_year(String model_year) {
        this.model_year = model_year;
    }

    public PriceInfo getPrice_info() {
        return price_info;
    }

    public void setPrice_info(PriceInfo price_info) {
        this.price_info = price_info;
    }

    public List<String> getModel_years() {
        return model_years;
    }

    public void setModel_years(List<String> model_years) {
        this.model_years = model_years;
    }

    public Map<String, List<ModelInfo>> getModel_list() {
        return model_list;
    }

    public void setModel_list(Map<String, List<ModelInfo>> model_list) {
        this.model_list = model_list;
    }

    public _4sInfo get$4s_info() {
        return $4s_info;
    }

    public void set$4s_info(_4sInfo $4s_info) {
        this.$4s_info = $4s_info;
    }

    public static class _4sInfo {
        /**
         * Stored as received; nothing in this class interprets its value.
         */
        private int show;
        private String max_price_off;

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public String getMax_price_off() {
            return max_price_off;
        }

        public void setMax_price_off(String max_price_off) {
            this.max_price_off = max_price_off;
        }
    }

    public static class PriceInfo {
        private DealerPriceInfo default_dealer_price_range;
        /**
         * Unlike the default dealer range, the new-car price range is kept as a single string
         * rather than a DealerPriceInfo.
         */
        private String new_car_price_range;
        private List<DealerPriceInfo> dealer_price_list;

        public DealerPriceInfo getDefault_dealer_price_range() {
            return default_dealer_price_range;
        }

        public void setDefault_dealer_price_range(DealerPriceInfo default_dealer_price_range) {
            this.default_dealer_price_range = default_dealer_price_range;
        }

        public String getNew_car_price_range() {
            return new_car_price_range;
        }

        public void setNew_car_price_range(String new_car_price_range) {
            this.new_car_price_range = new_car_price_range;
        }

        public List<DealerPriceInfo> getDealer_price_list() {
            return dealer_price_list;
        }

        public void setDealer_price_list(List<DealerPriceInfo> dealer_price_list) {
            this.dealer_price_list = dealer_price_list;
        }

        /**
         * Implements the raw Comparable type, so compareTo accepts any Object. Ordering uses
         * mile_age only and ignores dealer_price_range, so two rows with equal mileage compare as
         * 0 even when their prices differ.
         */
        public static class DealerPriceInfo implements Comparable {
            private String mile_age;
            private String dealer_price_range;

            public String getMile_age() {
                return mile_age;
            }

            public void setMile_age(String mile_age) {
                this.mile_age = mile_age;
            }

            public String getDealer_price_range() {
                return dealer_price_range;
            }

            public void setDealer_price_range(String dealer_price_range) {
                this.dealer_price_range = dealer_price_range;
            }

            @Override
            public int compareTo(@NonNull Object o) {
                // Anything that is not a DealerPriceInfo is treated as equal and returns 0 instead
                // of throwing ClassCastException; a null argument also fails instanceof and lands
                // on that 0.
                if (o instanceof DealerPriceInfo) {
                    return compareMileage(this.mile_age, ((DealerPriceInfo) o).mile_age);
                }
                return 0;
            }

            /**
             * Orders mileage strings in three tiers: null first, then strings that parse as
             * numbers in numeric order, then unparseable strings in lexicographic order. For
             * example, "5" against "10" gives -1 numerically, whereas String.compareTo would put
             * "10" first; "3" against "n/a" gives -1 because the numeric side wins.
             */
            private static int compareMileage(String a, String b) {
                if (a == null || b == null) {
                    return a == null ? (b == null ? 0 : -1) : 1;
                }
                Double da = parseMileage(a);
                Double db = parseMileage(b);
                if (da != null && db != null) {
                    return Double.compare(da, db);
                }
                if (da != null || db != null) {
                    return da != null ? -1 : 1;
                }
                return a.compareTo(b);
            }

            private static Double parseMileage(String s) {
                try {
                    // Surrounding whitespace is trimmed first, so " 12.5 " parses as 12.5; strings
                    // such as "NaN" or "1e3" also parse, and Double.compare places NaN after every
                    // other number.
                    return Double.valueOf(s.trim());
                } catch (NumberFormatException e) {
                    // A non-numeric string maps to null, which compareMileage uses to order it
                    // after all numeric values.
                    return null;
                }
            }
        }

    }

    /**
     * Prices, mileage, dates and years are all kept as raw strings, so a caller must parse them
     * before comparing or doing arithmetic on them.
     */
    public static class ModelInfo {
        private String brand_id;
        private String model_id;
        private String series_id;
        private String model_name;
        private String new_car_price;
        private String mile_age;
        private String reg_date;
        private String max_reg_year;
        private String min_reg_year;

        public String getNew_car_price() {
            return new_car_price;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getMile_age() {
            return mile_age;
        }

        public void setMile_age(String mile_age) {
            this.mile_age = mile_age;
        }

        public String getReg_date() {
            return reg_date;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }
    }
}
