/*
 * Shows year, month and day wheels whose choices end at a reference date held in mCalendar. Years
 * run from startYear to the reference year, and months and days are capped at the reference month
 * and day only within that year and month. mChangedCalendar holds the picked date: onItemSelected
 * rebuilds the month and day lists after each scroll, stores the new date there and passes it to
 * the date-change listener, and getSelectedDate reads it back. setDate only moves the two
 * calendars, so selectCurrentDate or selectDate must follow to rebuild and position the wheels,
 * and setStartYear and withYearDateLength must come before those calls to take effect.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IntRange
import com.aigestudio.wheelpicker.WheelPicker
import com.privetor.activity.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class CustomMaxDateWheelDatePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), WheelPicker.OnItemSelectedListener {

    /**
     * 改变的时间对象
     */
    private val mChangedCalendar: Calendar by lazy { Calendar.getInstance() }

    /**
     * 作为参照的时间对象
     */
    private val mCalendar: Calendar by lazy { Calendar.getInstance() }

    /**
     * 开始年份
     */
    private var startYear: Int = 1900

    /**
     * 日期改变监听
     */
    private var dateChangeListener: (date: Date) -> Unit = {}

    /**
     * 年份选择器
     */
    val yearPicker: WheelPicker

    /**
     * 月份选择器
     */
    val monthPicker: WheelPicker

    /**
     * 日期选择器
     */
    val dayPicker: WheelPicker

    /**
     * 年份数据长度
     */
    var yearDateLength = 0

    /**
     * date 格式化工具
     */
    private val format: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_date_picker, this)
        yearPicker = findViewById(R.id.year)
        monthPicker = findViewById(R.id.month)
        dayPicker = findViewById(R.id.day)
        yearPicker.setOnItemSelectedListener(this)
        monthPicker.setOnItemSelectedListener(this)
        dayPicker.setOnItemSelectedListener(this)
        // The wheels are built up to today while yearDateLength is still 0. It is then set to -1,
        // so later select calls leave startYear alone until withYearDateLength sets a length.
        setDate(mCalendar[Calendar.YEAR], mCalendar[Calendar.MONTH] + 1, mCalendar[Calendar.DAY_OF_MONTH]).selectCurrentDate()
        yearDateLength = -1
    }

    /**
     * 选中的item改变时
     */
    override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) {
        // All three values are read before the month and day lists are rebuilt, so month can still
        // exceed a shorter new month list.
        val year = getSelectedItemText(yearPicker).toInt()
        val month = getSelectedItemText(monthPicker).toInt()
        val day = getSelectedItemText(dayPicker).toInt()
        when (picker.id) {
            R.id.year -> {
                if (year == mCalendar[Calendar.YEAR]) {
                    setMonthData(mCalendar[Calendar.MONTH] + 1)
                } else {
                    setMonthData(12)
                }
                if (year == mCalendar[Calendar.YEAR] && month >= mCalendar[Calendar.MONTH] + 1) {
                    setDayData(mCalendar[Calendar.DAY_OF_MONTH])
                } else {
                    // Because month is 1-based, here it acts as the 0-based index of the next
                    // month, and stepping back one day lands on the last day of the chosen month.
                    // For example, 2023 and 2 give 1 March, then 28 February, so 28 days.
                    mChangedCalendar.set(year, month, 1)
                    mChangedCalendar.add(Calendar.DATE, -1)
                    setDayData(mChangedCalendar[Calendar.DAY_OF_MONTH])
                }
            }
            // Scrolling the day wheel changes no list; only the date below is updated.
            R.id.day -> {

            }
            else -> {
                if (year == mCalendar[Calendar.YEAR] && month >= mCalendar[Calendar.MONTH] + 1) {
                    setDayData(mCalendar[Calendar.DAY_OF_MONTH])
                } else {
                    mChangedCalendar.set(year, month, 1)
                    mChangedCalendar.add(Calendar.DATE, -1)
                    setDayData(mChangedCalendar[Calendar.DAY_OF_MONTH])
                }
            }
        }
        mChangedCalendar.set(year, month - 1, day)
        dateChangeListener.invoke(mChangedCalendar.time)
    }


    /**
     * 时间改变监听
     */
    fun setDateChangeListener(listener: (Date) -> Unit): CustomMaxDateWheelDatePicker {
        dateChangeListener = listener
        return this
    }

    /**
     * 设置当前日期
     */
    fun setDate(year: Int, month: Int, day: Int): CustomMaxDateWheelDatePicker {
        // Both calendars move, and the reference one also becomes the new upper bound for the
        // wheels.
        mCalendar[year, month - 1] = day
        mChangedCalendar[year, month - 1] = day
        return this
    }

    fun setDate(date: Date): CustomMaxDateWheelDatePicker {
        val instance = Calendar.getInstance()
        instance.time = date
        return setDate(instance)
    }

    fun setDate(calendar: Calendar): CustomMaxDateWheelDatePicker = setDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])

    fun setStartYear(year: Int): CustomMaxDateWheelDatePicker {
        startYear = year
        return this
    }

    fun withYearDateLength(@IntRange(from = 0, to = 2147483647L) length: Int): CustomMaxDateWheelDatePicker {
        yearDateLength = length
        return this
    }

    /**
     * 选中当前时间
     */
    fun selectCurrentDate() {
        val currentYear = mCalendar[Calendar.YEAR]
        // When a length is set, startYear moves back by it on every call. For example, 1900 with
        // length 10 becomes 1890, then 1880 on the next call.
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(currentYear)
        val currentMonth = mCalendar[Calendar.MONTH] + 1
        setMonthData(currentMonth)
        val currentDay = mCalendar[Calendar.DAY_OF_MONTH]
        setDayData(currentDay)
        // Positions are offsets into the rebuilt lists; for example, reference 2024-03-15 with
        // startYear 1900 selects indexes 124, 2 and 14.
        yearPicker.selectedItemPosition = currentYear - startYear
        monthPicker.selectedItemPosition = currentMonth - 1
        dayPicker.selectedItemPosition = currentDay - 1
    }

    /**
     * 选中日期
     * [month] 从1开始
     * [day] 从1开始
     */
    fun selectDate(year: Int, month: Int, day: Int) {
        val currentYear = mCalendar[Calendar.YEAR]
        if (yearDateLength != -1) {
            startYear -= yearDateLength
        }
        setYearData(currentYear)
        // 下个月的索引，用于计算当月天数
        val monthIndex = month % 12
        // Only years before the reference year get all 12 months. Months before the reference month
        // get full month lengths. Otherwise both wheels are capped at the reference month and day.
        if (year < currentYear) {
            setMonthData(12)
        } else {
            setMonthData(mCalendar[Calendar.MONTH] + 1)
        }
        if (year < currentYear || (year == currentYear && month < mCalendar[Calendar.MONTH] + 1)) {
            mChangedCalendar.set(year, monthIndex, 1)
            mChangedCalendar.add(Calendar.DATE, -1)
            setDayData(mChangedCalendar[Calendar.DAY_OF_MONTH])
        } else {
            setDayData(mCalendar[Calendar.DAY_OF_MONTH])
        }
        val selectedMonthIndex = month - 1
        // Unlike onItemSelected, this path does not call the listener.
        mChangedCalendar[year, selectedMonthIndex] = day
        yearPicker.selectedItemPosition = year - startYear
        monthPicker.selectedItemPosition = selectedMonthIndex
        dayPicker.selectedItemPosition = day - 1
    }

    fun selectDate(date: Date) {
        val instance = Calendar.getInstance()
        instance.time = date
        selectDate(instance)
    }

    fun selectDate(calendar: Calendar) {
        selectDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }

    fun formatSelectedDate(format: DateFormat? = this.format): String {
        // A null format fails with NullPointerException through !!; the default prints yyyy-MM-dd
        // in the device locale.
        return format!!.format(getSelectedDate())
    }

    fun getSelectedDate(): Date = mChangedCalendar.time

    /**
     * 选中的item文本
     */
    private fun getSelectedItemText(picker: WheelPicker): String {
        // Items are Ints, so their text parses back with toInt in onItemSelected.
        return "${picker.data[picker.currentItemPosition]}"
    }

    /**
     * 设置日期数据
     */
    private fun setDayData(endDay: Int) {
        // Skipping an unchanged list avoids resetting the wheel's data. The check reads only the
        // last item, so the list is assumed to be non-empty and to start at 1.
        if (dayPicker.data[dayPicker.data.size - 1] == endDay) {
            return
        }
        dayPicker.data = (1..endDay).toList()
    }

    /**
     * 设置月份数据
     */
    private fun setMonthData(endMonth: Int) {
        if (monthPicker.data[monthPicker.data.size - 1] == endMonth) {
            return
        }
        monthPicker.data = (1..endMonth).toList()
    }

    /**
     * 设置年份数据
     */
    private fun setYearData(endYear: Int) {
        if (startYear > endYear) {
            // Thrown when startYear, after any yearDateLength shift, is later than the reference
            // year, for example 2030 against 2024.
            throw IllegalArgumentException("startYear > endYear")
        }
        // Both ends must match to skip, because startYear can move while the reference year stays
        // the same.
        if (yearPicker.data[0] == startYear && yearPicker.data[yearPicker.data.size - 1] == endYear) {
            return
        }
        yearPicker.data = (startYear..endYear).toList()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }
    /**
     * The map is created on first use. Ids that resolve to null are stored but looked up again on
     * each call, since a null entry reads as a miss.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
