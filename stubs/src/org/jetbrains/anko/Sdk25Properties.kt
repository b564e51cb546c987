// Stand-in for Anko (org.jetbrains.anko, anko-sdk25): the view properties textColor, backgroundColor, backgroundResource.
@file:JvmName("Sdk25PropertiesKt")

package org.jetbrains.anko

import android.view.View
import android.widget.TextView

/**
 * Reading this property gives the current text colour in this stub, unlike Anko, where reading it
 * is a compile error.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

var View.backgroundColor: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundResource: Int
    @Deprecated(NO_GETTER, level = DeprecationLevel.ERROR) get() = noGetter()
    set(v) = setBackgroundResource(v)
