/*
 * Fills one points-history row with the operation text, the date and the signed score, using one
 * color for gains and another for everything else.
 */
package com.ralrevel.toc.module.integral

import android.graphics.Color
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.holder.ItemConverter
import com.privetor.data.integral.PointDetailInfo

object PointDetailConverter : ItemConverter<PointDetailInfo> {

    override fun convert(holder: ViewHolderHelper, item: PointDetailInfo) {
        holder.bindItem(item)
    }

    fun ViewHolderHelper.bindItem(info: PointDetailInfo) {
        setText2(R.id.label_1,info.operation)
        setText2(R.id.time,info.date)
        getView<TextView>(R.id.count).let {
            // Positive scores get an explicit plus sign, while zero and negative scores print as
            // they are. For example, 5 shows "+5", 0 shows "0" and -3 shows "-3".
            if (info.score>0){
                it.text="+${info.score}"
                it.setTextColor(Color.parseColor("#ff6600"))
            }else{
                it.text="${info.score}"
                it.setTextColor(Color.parseColor("#23cd77"))
            }
        }


    }
}
