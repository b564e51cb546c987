/*
 * Hosts the sell-car history screen by setting its layout and title and turning icon1 into a back
 * arrow.
 */
package com.ralrevel.toc.module.sellcar

import android.os.Bundle
import android.widget.ImageButton
import com.privetor.activity.BaseActivity
import com.privetor.activity.R

class SellCarHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_history)
        setTitleRes(R.string.sellcar_history_title)
        // Tapping the icon closes the screen.
        findViewById<ImageButton>(R.id.icon1).setOnClickListener {
            finish()
        }
        findViewById<ImageButton>(R.id.icon1).setImageResource(R.drawable.left_arrow)
    }
}
