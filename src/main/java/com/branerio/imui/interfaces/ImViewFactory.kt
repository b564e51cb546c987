package com.branerio.imui.interfaces

import android.view.View
import android.view.ViewGroup

/**
 * Makes the view of one chat message, or null for messages it does not know.
 */
interface ImViewFactory {
    fun create(parent: ViewGroup, msg: Any): View?
}
