/*
 * Pairs a car-age label with a selling ratio as two strings, so callers parse either value before
 * using it as a number.
 */
package com.privetor.data;

public class SellCarTimeTrendBean {
    private String car_age;
    private String sell_ratio;

    public String getCar_age() {
        return this.car_age;
    }

    public void setCar_age(String car_age) {
        this.car_age = car_age;
    }

    public String getSell_ratio() {
        return this.sell_ratio;
    }

    public void setSell_ratio(String sell_ratio) {
        this.sell_ratio = sell_ratio;
    }
}
