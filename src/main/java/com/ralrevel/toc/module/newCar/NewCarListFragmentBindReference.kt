/*
 * Bound function reference to NewCarListFragment.bindViewData, written by hand. The arity of 2
 * matches Function2. invoke forwards the holder and the item to the fragment passed in at
 * construction.
 */
package com.ralrevel.toc.module.newCar

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.newcar.NewCarSaleItem
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class NewCarListFragmentBindReference(fragment: NewCarListFragment): FunctionReference(2, fragment), Function2<ViewHolderHelper, NewCarSaleItem.ListInfo, Unit> {
    override fun invoke(holder: ViewHolderHelper, item: NewCarSaleItem.ListInfo) {
        (receiver as NewCarListFragment).bindViewData(holder, item)
    }

    /**
     * JVM descriptor of bindViewData. The $ is escaped so that the nested class name ListInfo
     * stays literal in the string.
     */
    override fun getSignature(): String {
        return "bindViewData(Lcom/privetor/adapter/holder/ViewHolderHelper;Lcom/privetor/data/newcar/NewCarSaleItem\$ListInfo;)V"
    }

    override fun getName(): String {
        return "bindViewData"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(NewCarListFragment::class.java)
    }
}
