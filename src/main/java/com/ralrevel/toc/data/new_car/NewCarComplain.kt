/*
 * Gson reads the JSON keys amount, name and value into three nullable strings.
 */
package com.ralrevel.toc.data.new_car

import com.google.gson.annotations.SerializedName

data class NewCarComplain(
        @SerializedName("amount")
        val amount: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("value")
        val value: String?)
