/*
 * Prepares reflection types for Gson. isWildcard detects a parameterized type whose arguments are
 * all unbounded wildcards. removeTypeWildcards rebuilds a type with each wildcard argument
 * replaced by its first upper bound, recursively. Every other function here and every GsonTypes
 * member is another name for one of these two.
 */
package com.ralrevel.toc.util.gson

import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Helpers for TypeToken types: a type whose arguments are all unbounded wildcards (List<*>) is read
 * as its raw type; any other type has each wildcard argument replaced by its upper bound, since Gson
 * cannot build a value for a wildcard.
 */
fun isWildcard(type: ParameterizedType): Boolean =
    type.actualTypeArguments.isNotEmpty() && type.actualTypeArguments.all { it is WildcardType && it.upperBounds.all { b -> b == Any::class.java } }

/**
 * Needed because the extension and the top-level isWildcard would both compile to a static
 * isWildcard(ParameterizedType).
 */
@JvmName("isWildcardExt")
fun ParameterizedType.isWildcard(): Boolean = isWildcard(this)

/**
 * List<*> gives true, while Map<String, *> and List<? extends Number> give false. List<? super
 * Integer> gives true, since its only upper bound is Object.
 */
fun hasWildcard(type: ParameterizedType): Boolean = isWildcard(type)

fun removeTypeWildcards(type: Type): Type {
    // Classes, array types and type variables come back unchanged, so nothing inside them is
    // rewritten.
    if (type !is ParameterizedType) return type
    val arguments = type.actualTypeArguments.map {
        // List<? extends Map<String, *>> takes Map<String, *> as its bound, which recurses to
        // Map<String, Object>, giving List<Map<String, Object>>. A "? super X" argument becomes
        // Object.
        removeTypeWildcards(if (it is WildcardType) it.upperBounds[0] else it)
    }.toTypedArray()
    return TypeToken.getParameterized(type.rawType, *arguments).type
}

@JvmName("removeWildcardsExt")
fun Type.removeWildcards(): Type = removeTypeWildcards(this)

fun removeWildcards(type: Type): Type = removeTypeWildcards(type)

fun shouldUseRawType(type: ParameterizedType): Boolean = hasWildcard(type)

fun normalizeType(type: Type): Type = removeTypeWildcards(type)

object GsonTypes {
    @JvmStatic
    fun isWildcard(type: ParameterizedType): Boolean = hasWildcard(type)

    @JvmStatic
    fun isWildcardType(type: ParameterizedType): Boolean = hasWildcard(type)

    // Like the other Boolean members, this is the all-wildcard test, so List<String> gives false.
    @JvmStatic
    fun isParameterized(type: ParameterizedType): Boolean = hasWildcard(type)

    @JvmStatic
    fun hasResolvableRawType(type: ParameterizedType): Boolean = hasWildcard(type)

    @JvmStatic
    fun removeTypeWildcards(type: Type): Type = removeWildcards(type)

    // The call is qualified because an unqualified one inside this object would resolve to the
    // member removeTypeWildcards, which calls back into this method.
    @JvmStatic
    fun removeWildcards(type: Type): Type = com.ralrevel.toc.util.gson.removeTypeWildcards(type)

    @JvmStatic
    fun stripWildcards(type: Type): Type = removeWildcards(type)

    @JvmStatic
    fun resolveType(type: Type): Type = removeWildcards(type)

    // Returns the wildcard-free parameterized type, not a raw class: List<? extends Number> gives
    // List<Number>.
    @JvmStatic
    fun getRawTypeOf(type: Type): Type = removeWildcards(type)

    @JvmStatic
    fun rawTypeOf(type: Type): Type = removeWildcards(type)

    @JvmStatic
    fun hasWildcards(type: ParameterizedType): Boolean = hasWildcard(type)

    @JvmStatic
    fun shouldUseRawType(type: ParameterizedType): Boolean = hasWildcard(type)

    @JvmStatic
    fun normalizeType(type: Type): Type = removeWildcards(type)

    @JvmStatic
    fun getAdaptedType(type: Type): Type = removeWildcards(type)
}
