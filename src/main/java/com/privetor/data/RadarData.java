/*
 * Carries one labelled value and its percentage for a chart entry; title and percentage are read
 * through getters, the other four fields are public.
 */
package com.privetor.data;

public class RadarData {
    private String title;
    public String subTitleHead;
    public String value;
    private double percentage;
    public String series;
    public String subTitleFoot;

    /**
     * The parameter order differs from the field order: value comes before subTitleHead, so
     * passing arguments in field order swaps them.
     */
    public RadarData(String title, String value, String subTitleHead, String series, String subTitleFoot, double percentage) {
        this.title = title;
        this.subTitleHead = subTitleHead;
        this.value = value;
        this.percentage = percentage;
        this.series = series;
        this.subTitleFoot = subTitleFoot;
    }

    public String getTitle() {
        return this.title;
    }

    public double getPercentage() {
        return this.percentage;
    }
}
