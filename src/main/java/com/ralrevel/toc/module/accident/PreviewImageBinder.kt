package com.ralrevel.toc.module.accident

import android.view.View
import android.widget.ImageView
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.ralrevel.toc.util.loadCircleImage

object PreviewImageBinder : ViewPagerAdapter.PageBinder<String> {
    override fun onBind(view: View?, item: String, position: Int) {
        (view as ImageView).apply {
            // Remote images load as they are, local paths need a file scheme
            if (item.startsWith("http")) {
                loadCircleImage(item)
            } else {
                loadCircleImage("file://$item")
            }
        }
    }
}
