/*
 * Turns the response's data into a map from condition key to JSON entries for the load chain. Gson
 * receives the raw Map class when isWildcard reports a wildcard type. Otherwise it receives the
 * TypeToken type with its wildcards removed by removeTypeWildcards. The declared return type stays
 * Map<String, List<JsonObject>> in both cases.
 */
package com.ralrevel.toc.module.assess.quick

import com.privetor.data.BaseModel
import com.ralrevel.toc.util.gson.isWildcard
import com.ralrevel.toc.util.gson.removeTypeWildcards
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

internal object ConditionParser: Func1<BaseModel, Map<String, List<JsonObject>>> {
    override fun call(o: BaseModel): Map<String, List<JsonObject>> {
        return parseConditions(o)
    }

    private fun parseConditions(o: BaseModel): Map<String, List<JsonObject>> {
        with(o.data) {
            val type = object : TypeToken<Map<String, List<JsonObject>>>() {}.type
            // Kotlin's declaration-site variance puts wildcards into the type, which Gson cannot use
            val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            return Gson().fromJson<Map<String, List<JsonObject>>>(this, rawType)
        }
    }
}
