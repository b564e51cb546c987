/*
 * Plain data class of seven non-null strings for a report entry.
 */
package com.ralrevel.toc.data.car_detail

data class Mtnc(
		val btn_title: String,
		val price: String,
		val report_url: String,
		val show_type: String,
		val sub_title: String,
		val tips: String,
		val title: String
)
