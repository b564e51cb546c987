/*
 * Carries a district name and id, read from JSON by Gson. It can be passed between Android
 * components as a Parcelable or as a Serializable.
 */
package com.ralrevel.toc.data.sellcar

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DistrictInfo(
    @SerializedName("name")
    val districtName: String?,

    @SerializedName("id")
    val districtId: Int
) : Parcelable, Serializable {
    /**
     * Reads in the same order writeToParcel writes: name first, then id. Changing one order
     * without the other mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(districtName)
        parcel.writeInt(districtId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DistrictInfo> {
        override fun createFromParcel(parcel: Parcel): DistrictInfo {
            return DistrictInfo(parcel)
        }

        override fun newArray(size: Int): Array<DistrictInfo?> {
            return arrayOfNulls(size)
        }
    }
}
