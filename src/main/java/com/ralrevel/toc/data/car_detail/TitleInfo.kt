/*
 * Pairs a title with its TextView and a vertical offset, ordered by scrollY.
 */
package com.ralrevel.toc.data.car_detail

import android.widget.TextView
import com.google.gson.annotations.SerializedName

class TitleInfo(
        @SerializedName("title") val title: String,
        @SerializedName("scrollY") var scrollY: Int,
        @SerializedName("view") val view: TextView
) : Comparable<TitleInfo> {
    /**
     * Sorts ascending by offset; for example, 100 against 300 gives -200, so the lower offset
     * comes first.
     */
    override fun compareTo(other: TitleInfo): Int = scrollY - other.scrollY

    override fun equals(other: Any?): Boolean {
        // Equality and hashCode use only the title, so two entries with the same title but
        // different offsets count as duplicates.
        if (other == null || other !is TitleInfo) return false
        return title == other.title
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }
}
