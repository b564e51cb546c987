/*
 * Binds one model row: each bind resets the normal background and text color, then shows the
 * model's name and price.
 */
package com.ralrevel.toc.module.vin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.data.vin.ModelDiffConfig
import com.ralrevel.toc.util.getResColor

class VHolder(item: View) : RecyclerView.ViewHolder(item) {
    val textView: TextView = item.findViewById<View>(R.id.tv_text) as TextView
    fun bindModel(modelInfo: ModelDiffConfig.ModelInfo) {
        textView.setBackgroundResource(R.drawable.shape_model_config_normal)
        textView.setTextColor(textView.context.getResColor(R.color.gray_333333))
        // Two spaces separate name and price, and 万 is appended: name "A" with price 12.5 gives "A
        // 12.5万".
        textView.text = modelInfo.name + "  " + modelInfo.price + "万"
    }

}
