package com.ralrevel.toc.module.home

import android.view.View
import com.privetor.data.home.HomeSellCar

// Forwards clicks to the sell-car entry's own onClick handler.
class SellCarClickRef(private val car: HomeSellCar) : (View?) -> Unit {
    /**
     * The view may be null and is passed on unchanged.
     */
    override fun invoke(v: View?) = car.onClick(v)
}
