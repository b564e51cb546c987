/*
 * Callback told whether the plate keyboard panel is shown or hidden.
 */
package com.ralrevel.toc.keyboard

interface VisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
