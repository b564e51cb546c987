/*
 * Feeds a RecyclerView an endless list of loan records. It reports Integer.MAX_VALUE items and
 * maps each position back onto the data with a modulo, so the records repeat as the list scrolls.
 * setData must run before the first bind, because binding reads data with !!.
 */
package com.ralrevel.toc.component.carloan

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.data.carloan.CarloanRecordInfo
import com.ralrevel.toc.util.getResColor

class AutoPollAdapter(private val mContext: Context) : RecyclerView.Adapter<AutoPollAdapter.ViewHolder>() {

    private var data: List<CarloanRecordInfo>? = null

    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoPollAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_carloan_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: AutoPollAdapter.ViewHolder, position: Int) {
        // With three records, position 7 binds record 7 % 3 = 1, the second one.
        val info = data!![position % data!!.size]
        val spannable = SpannableString(info.loanInfo)
        // Tints loanInfo from character index 4 up to, but not including, the first 万 in the text.
        spannable.setSpan(ForegroundColorSpan(mContext.getResColor(R.color.yellow_ff9702)),
            4, info.loanInfo.indexOf("万", 0, false), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.cityText.text = info.cityName
        holder.telText.text = info.tel
        holder.loanInfoText.text = spannable
    }

    /**
     * Swaps in the new list and rebinds every visible row.
     */
    fun setData(mData: List<CarloanRecordInfo>) {
        data = mData
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val cityText: TextView = itemView.findViewById<View>(R.id.tv_city_name) as TextView
        val telText: TextView = itemView.findViewById<View>(R.id.tv_tel) as TextView
        val loanInfoText: TextView = itemView.findViewById<View>(R.id.tv_loan_info) as TextView

    }

}
