/*
 * Bound mutable property reference to NewCarFilterActivity.colorFilter, written by hand. It
 * reports the property's name, its getter's JVM signature and its owner class. get and set work on
 * the activity passed in at construction. set throws on null or on a value that is not a
 * NewCarFilter.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.data.mycar.NewCarFilter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ColorFilterProperty(activity: NewCarFilterActivity): MutablePropertyReference0(activity) {
    override fun getName(): String {
        return "colorFilter"
    }

    override fun getSignature(): String {
        return "getColorFilter()Lcom/privetor/data/mycar/NewCarFilter;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(NewCarFilterActivity::class.java)
    }

    override fun get(): Any? {
        return (receiver as NewCarFilterActivity).colorFilter
    }

    override fun set(value: Any?) {
        (receiver as NewCarFilterActivity).colorFilter = value as NewCarFilter
    }
}
