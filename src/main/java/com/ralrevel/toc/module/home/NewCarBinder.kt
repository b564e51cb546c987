/*
 * Fills in the title, description and background click for a new-car button. A null button clears
 * all three.
 */
package com.ralrevel.toc.module.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privetor.data.home.HomeBuyCar

object NewCarBinder : (TextView, TextView, ImageView, HomeBuyCar.HomeNewCarButton?) -> Unit {
    override fun invoke(title: TextView, desc: TextView, bg: ImageView, button: HomeBuyCar.HomeNewCarButton?) {
        // Clearing both texts and the listener means the views keep no earlier button's content or
        // click target.
        if (button == null) {
            bg.setOnClickListener(null)
            title.text = null
            desc.text = null
        } else {
            title.text = button.title
            desc.text = button.desc

            bg.setOnClickListener(View.OnClickListener(NewCarClickRef(button)))

        }
    }
}
