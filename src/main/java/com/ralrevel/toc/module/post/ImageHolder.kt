/*
 * Caches the three image views of one list item, found by id once when the holder is created, so
 * binding need not search the layout again.
 */
package com.ralrevel.toc.module.post

import android.view.View
import android.widget.ImageView
import com.privetor.activity.R

class ImageHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    val ivPic: ImageView = view.findViewById(R.id.iv_pic)
    val ivDel: ImageView = view.findViewById(R.id.iv_del)
    val ivGif: ImageView = view.findViewById(R.id.iv_gif)
}
