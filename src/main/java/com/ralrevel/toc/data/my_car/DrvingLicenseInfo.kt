/*
 * Carries a car's registration details between Android components as a Parcelable. The parcel
 * constructor must read values in exactly the order writeToParcel writes them.
 */
package com.ralrevel.toc.data.my_car

import android.os.Parcel
import android.os.Parcelable
import com.privetor.data.CityInfo
import com.ralrevel.toc.util.StringUtils

data class DrvingLicenseInfo(
    var vin: String? = null,
    var engine_num: String? = null,
    var plate_num: String? = null,
    var register_date: String? = null,
    var default_mile: String? = null,
    var model_info: ModelInfo = ModelInfo(),
    var city_info: CityInfo = CityInfo()
) : Parcelable {
    /**
     * A null nested parcelable is replaced by a fresh default, so model_info and city_info are
     * non-null after unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(ModelInfo::class.java.classLoader) ?: ModelInfo(),
        parcel.readParcelable(CityInfo::class.java.classLoader) ?: CityInfo()
    )


    /**
     * register_date and default_mile are ignored, so an object with only a register date still
     * returns false.
     */
    fun hasData(): Boolean {
        return StringUtils.isNotEmpty(vin)
                || StringUtils.isNotEmpty(engine_num)
                || StringUtils.isNotEmpty(plate_num)
                || StringUtils.isNotEmpty(city_info.cityName)
                || StringUtils.isNotEmpty(model_info.modelName)
    }

    /**
     * Any new field must be written here and read in the parcel constructor at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vin)
        parcel.writeString(engine_num)
        parcel.writeString(plate_num)
        parcel.writeString(register_date)
        parcel.writeString(default_mile)
        parcel.writeParcelable(model_info, flags)
        parcel.writeParcelable(city_info, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this Parcelable.Creator by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<DrvingLicenseInfo> {
        override fun createFromParcel(parcel: Parcel): DrvingLicenseInfo {
            return DrvingLicenseInfo(parcel)
        }

        override fun newArray(size: Int): Array<DrvingLicenseInfo?> {
            return arrayOfNulls(size)
        }
    }


}
