/*
 * Lets only non-null, non-empty lists through, so a missing or empty condition adds no rows.
 */
package com.ralrevel.toc.module.assess.quick

import rx.functions.Func1

internal object ConditionListNotEmptyFilter : Func1<List<String>?, Boolean> {
    override fun call(data: List<String>?): Boolean = hasItems(data)

    private fun hasItems(data: List<String>?): Boolean {
        return data?.isNotEmpty() ?: false
    }
}
