/*
 * Video entry whose property names match the JSON keys directly, so Gson needs no SerializedName.
 */
package com.ralrevel.toc.data.home_v2

data class HomeVideo(
        val title: String?,
        val link: String?,
        val sub_title_1: String?,
        val sub_title_2: String?
)
