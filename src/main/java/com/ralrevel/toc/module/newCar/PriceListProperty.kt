/*
 * Bound mutable property reference to NewCarListFragment.priceList, written by hand. get and set
 * act on the fragment passed in at construction. set checks only that the value is a List, not its
 * element type, and it throws on null.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.data.mycar.NewCarFilter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PriceListProperty(fragment: NewCarListFragment): MutablePropertyReference0(fragment) {
    override fun getName(): String {
        return "priceList"
    }

    override fun getSignature(): String {
        return "getPriceList()Ljava/util/List;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(NewCarListFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as NewCarListFragment).priceList
    }

    override fun set(value: Any?) {
        (receiver as NewCarListFragment).priceList = value as List<NewCarFilter>
    }
}
