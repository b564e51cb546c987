/*
 * Pairs a URL with an ImageView; keys are equal when the URLs match and the views are equal (View
 * uses identity), hashing as 31 * url hash + view hash.
 */
package com.ralrevel.toc.component

import android.widget.ImageView

class ImageTargetKey(val url: String, val imageView: ImageView) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageTargetKey

        if (url != other.url) return false
        return imageView == other.imageView
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + imageView.hashCode()
        return result
    }
}
