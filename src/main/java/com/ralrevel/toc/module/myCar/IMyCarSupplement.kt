package com.ralrevel.toc.module.myCar

import com.privetor.data.VinInfo

/**
 * The part of MyCarEditActivity's form that its container fragment holds: VIN, engine and plate
 * number. The activity checks and submits its own fields and asks this part for the rest.
 */
interface IMyCarSupplement {
    /** Called when the user picks another model, with its brand id. */
    fun setBrandId(brandId: String)

    /** Checks the part's input and shows the first problem; true when it may be submitted. */
    fun checkInput(): Boolean

    /** The VIN, engine and plate number as entered; their parameters are sent empty when null. */
    fun getVinInfo(): VinInfo?
}
