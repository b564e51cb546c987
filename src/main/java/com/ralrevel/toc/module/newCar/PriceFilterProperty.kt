/*
 * Bound mutable property reference to NewCarFilterActivity.priceFilter, written by hand. It
 * reports the name, the getter's JVM signature and the owner class. get and set act on the
 * activity passed in at construction. set throws on null or on a value that is not a NewCarFilter.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.data.mycar.NewCarFilter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PriceFilterProperty(activity: NewCarFilterActivity): MutablePropertyReference0(activity) {
    override fun getName(): String {
        return "priceFilter"
    }

    override fun getSignature(): String {
        return "getPriceFilter()Lcom/privetor/data/mycar/NewCarFilter;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(NewCarFilterActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as NewCarFilterActivity).priceFilter
    }

    override fun set(value: Any?) {
        (receiver as NewCarFilterActivity).priceFilter = value as NewCarFilter
    }
}
