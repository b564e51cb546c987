/*
 * Holds one car model's ids, names and registration-year range, filled by Gson from snake_case
 * JSON keys and passed between Android components through a Parcel. The Parcel constructor and
 * writeToParcel must agree on a fixed field order: three ints, then three strings, then two ints.
 * The CREATOR companion rebuilds instances through that constructor.
 */
package com.ralrevel.toc.data.my_car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ModelInfo(

        @SerializedName("model_id")
        var modelId: Int,
        @SerializedName("series_id")
        var seriesId: Int,
        @SerializedName("brand_id")
        var brandId: Int,
        @SerializedName("model_name")
        var modelName: String?,
        @SerializedName("series_name")
        var seriesName: String?,
        @SerializedName("brand_name")
        var brandName: String?,
        @SerializedName("min_reg_year")
        var minRegYear: Int = 0,
        @SerializedName("max_reg_year")
        var maxRegYear: Int = 0

) : Parcelable {
    /**
     * Builds an empty model, with every id and year set to 0 and every name set to null.
     */
    constructor() : this(0, 0, 0, null, null, null, 0, 0)

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel stores no
     * field names and any mismatch would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(modelId)
        parcel.writeInt(seriesId)
        parcel.writeInt(brandId)
        parcel.writeString(modelName)
        parcel.writeString(seriesName)
        parcel.writeString(brandName)
        parcel.writeInt(minRegYear)
        parcel.writeInt(maxRegYear)
    }

    /**
     * Two models are equal only when all eight fields match, and a null name matches only another
     * null name.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ModelInfo

        if (modelId != other.modelId) return false
        if (seriesId != other.seriesId) return false
        if (brandId != other.brandId) return false
        if (modelName != other.modelName) return false
        if (seriesName != other.seriesName) return false
        if (brandName != other.brandName) return false
        if (minRegYear != other.minRegYear) return false
        if (maxRegYear != other.maxRegYear) return false

        return true
    }

    /**
     * Folds the fields in with a factor of 31, and null names add 0, so equal models always hash
     * alike; Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = modelId
        result = 31 * result + seriesId
        result = 31 * result + brandId
        result = 31 * result + (modelName?.hashCode() ?: 0)
        result = 31 * result + (seriesName?.hashCode() ?: 0)
        result = 31 * result + (brandName?.hashCode() ?: 0)
        result = 31 * result + minRegYear
        result = 31 * result + maxRegYear
        return result
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelInfo> {
        override fun createFromParcel(parcel: Parcel): ModelInfo {
            return ModelInfo(parcel)
        }

        /**
         * The returned slots stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<ModelInfo?> {
            return arrayOfNulls(size)
        }
    }
}
