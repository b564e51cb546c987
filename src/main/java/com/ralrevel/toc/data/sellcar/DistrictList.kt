/*
 * Holds the districts in one list field named list, declared non-null.
 */
package com.ralrevel.toc.data.sellcar

data class DistrictList(
    val list: List<DistrictInfo>
) {
}
