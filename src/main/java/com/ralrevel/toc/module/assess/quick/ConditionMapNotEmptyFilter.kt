/*
 * Drops an empty parsed condition map, so loading stops before any condition is looked up.
 */
package com.ralrevel.toc.module.assess.quick

import rx.functions.Func1

internal object ConditionMapNotEmptyFilter : Func1<Map<String, List<String>>, Boolean> {
    override fun call(data: Map<String, List<String>>): Boolean = hasConditions(data)

    private fun hasConditions(data: Map<String, List<String>>): Boolean = data.isNotEmpty()
}
