package com.branerio.imui.interfaces

import android.widget.ImageView

/**
 * Loads the image at url into targetView for the chat views; the app plugs in its image loader.
 */
interface ImImageDisplayer {
    fun display(url: String, targetView: ImageView, displayListener: DisplayListener?)
}
