/*
 * Carries one city in two transport forms: an Android Parcel, through the Parcel constructor,
 * writeToParcel and CREATOR, and Java serialization. The Parcel form writes the six fields in a
 * fixed order (int, three strings, int, string), and reading must follow the same order. Equality
 * and hashing use the id alone, while sorting uses the initial letter.
 */
package com.privetor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A city of the city selector: id, name, initial letter, plate prefix and its province.
 * Two CityInfo are equal when their ids are; they sort by initial letter.
 */
public class CityInfo implements Parcelable, Serializable, Comparable<CityInfo> {
    private int id;
    private String cityName;
    private String initial;
    private String plate_prefix;
    private int provinceId;
    private String provinceName;

    /**
     * Leaves both ints at 0 and all four strings null.
     */
    public CityInfo() {
    }

    /**
     * Orders by initial letter; a row without an initial (such as "全省") comes first.
     */
    @Override
    public int compareTo(CityInfo other) {
        // Treats a null initial as the empty string, which sorts before any non-empty string, so a
        // null initial on either side does not throw here.
        String a = initial == null ? "" : initial;
        String b = other.initial == null ? "" : other.initial;
        // String.compareTo compares char values, so "A" against "B" gives -1 and uppercase letters
        // sort before lowercase. Two different cities with the same initial compare as 0.
        return a.compareTo(b);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value.
     */
    protected CityInfo(Parcel in) {
        id = in.readInt();
        cityName = in.readString();
        initial = in.readString();
        plate_prefix = in.readString();
        provinceId = in.readInt();
        provinceName = in.readString();
    }

    /**
     * Android rebuilds CityInfo objects from a Parcel through this static field. newArray only
     * allocates the array and leaves every slot null.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cityName);
        dest.writeString(initial);
        dest.writeString(plate_prefix);
        dest.writeInt(provinceId);
        dest.writeString(provinceName);
    }

    /**
     * Returns 0 because no special objects, such as file descriptors, are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getPlate_prefix() {
        return plate_prefix;
    }

    public void setPlate_prefix(String plate_prefix) {
        this.plate_prefix = plate_prefix;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Compares ids only, so two rows with the same id but different names are equal. instanceof
     * makes a null argument return false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CityInfo && ((CityInfo) o).id == id;
    }

    /**
     * Uses the id itself as the hash, which matches equals, so equal cities fall into the same
     * HashMap or HashSet bucket.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
