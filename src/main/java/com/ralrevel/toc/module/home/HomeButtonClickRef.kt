package com.ralrevel.toc.module.home

import android.view.View
import com.privetor.data.home.HomeButton

// Forwards clicks to the button's own onClick handler.
class HomeButtonClickRef(private val button: HomeButton) : (View?) -> Unit {
    /**
     * The view may be null and is passed on unchanged.
     */
    override fun invoke(v: View?) = button.onClick(v)
}
