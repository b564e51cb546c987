/*
 * Holds a shared year and month, read in the GMT+8 zone, and writes the year into the company
 * string. refreshCurrentDate takes both from the clock unless the clock's year is earlier than the
 * stored year. updateFromDate parses a yyyy-M string, and applyDate copies its month, plus its
 * year when that year is 2020 or later. setCompanyText reads year when it is called, so it shows
 * whatever the last update left.
 */
package com.ralrevel.toc.helper2

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.privetor.activity.R
import com.ralrevel.toc.util.NumberUtils
import java.text.MessageFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object YearMonthHelper {
    // 默认从2020年开始
    var year = 2020
    var month = 1
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun refreshCurrentDate() {
        val dateFormat = SimpleDateFormat("yyyy-M")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
        val defaultDate = Date()
        var newDate = defaultDate
        val date = dateFormat.format(newDate)
        val dateArray = date.split("-")
        if (dateArray.isEmpty()) return
        val curYear = NumberUtils.parseInt(dateArray[0])
        if (curYear < year) return
        year = curYear
        if (dateArray.size > 1) {
            month = NumberUtils.parseInt(dateArray[1])
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun updateFromDate(originDate: String?) {
        if (originDate.isNullOrEmpty()) return
        val dateFormat = SimpleDateFormat("yyyy-M")
        dateFormat.timeZone = TimeZone.getTimeZone("GMT+08:00")
        try {
            // Parsing is lenient, so "2023-13" rolls over to 2024-1, and formatting again
            // normalises "2023-07" to "2023-7" before the split.
            val date = dateFormat.parse(originDate)
            applyDate(dateFormat, date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    private fun applyDate(dateFormat: SimpleDateFormat, newDate: Date) {
        val date = dateFormat.format(newDate)
        val dateArray = date.split("-")
        if (dateArray.isEmpty()) return
        val curYear = NumberUtils.parseInt(dateArray[0])
        if (curYear != year && curYear >= 2020) {
            year = curYear
        }
        if (dateArray.size > 1) {
            val curMonth = NumberUtils.parseInt(dateArray[1])
            if (curMonth != month) {
                month = curMonth
            }
        }
    }

    @JvmStatic
    fun setCompanyText(activity: Activity?, tvCompany: TextView) {
        val text = activity?.resources?.getString(R.string.company)
        // Passing the year as a string keeps MessageFormat from grouping digits, so 2024 does not
        // appear as 2,024.
        tvCompany.text = MessageFormat.format(text, year.toString())
    }
}
