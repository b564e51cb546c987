/*
 * Mutable holder for a VIN string and a picture path, both empty by default.
 */
package com.privetor.data

data class VinLicenseModel(
    var vin: String = "",
    var pic_path: String = ""
)
