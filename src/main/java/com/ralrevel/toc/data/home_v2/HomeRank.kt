/*
 * Open base holding a series id, name and image, all nullable and overridable by subclasses.
 */
package com.ralrevel.toc.data.home_v2

open class HomeRank(
        open val seriesId: String?,
        open val seriesName: String?,
        open val seriesImg: String?
)
