/*
 * Stores one-off flags, guide markers and daily counters through PrefsUtil and PrefsUtils, using
 * the application instance or a caller's context. The video dialog and click-closed flags default
 * to false until marked, while the first-launch flag defaults to true. The assess-result and
 * pay-dialog counters are daily: each read compares a stored yyyy-MM-dd string, formatted in the
 * default time zone, with today's and zeroes counts when they differ, and each increment reads
 * through that check first.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.util.PrefsUtils
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.util.PrefsUtil
import java.text.SimpleDateFormat
import java.util.Date

object AppPrefs {

    private val videoDialogKey = "video_dialog"

    fun isVideoDialogShown() : Boolean = PrefsUtil.getBoolean(Car300App.instance, videoDialogKey,false)

    fun markVideoDialogShown(){
        PrefsUtil.putBoolean(Car300App.instance, videoDialogKey, true)
    }

    private val appFirstInKey = "app_first_in"
    /**
     * Returns true until markFirstInDone stores false.
     */
    fun isFirstIn() : Boolean = PrefsUtil.getBoolean(Car300App.instance, appFirstInKey,true)

    fun markFirstInDone() {
        PrefsUtil.putBoolean(Car300App.instance, appFirstInKey, false)
    }

    const val guidePostVideoKey: String = "guide_post_video"

    fun markPostVideoGuideShown() {
        // Stores 1 under guide_post_video in the NewbieGuide group; getMyVideoGuideCount reads a
        // different key in that group.
        PrefsUtil.putInt(Car300App.instance, "NewbieGuide", guidePostVideoKey,1)
    }

    const val guideMyVideoKey: String = "guide_my_video"

    @JvmStatic
    fun getMyVideoGuideCount() : Int = PrefsUtil.getInt(Car300App.instance, "NewbieGuide", guideMyVideoKey)

    private val assessResultDayKey = "assess_result_day"
    private val assessResultDayCountKey = "assess_result_day_count_new"

    @JvmStatic
    fun setReportSource(source : Int) {
        PrefsUtil.putInt(Car300App.instance, "key_report_source", source)
    }

    @JvmStatic
    fun getReportSource() = PrefsUtil.getInt(Car300App.instance, "key_report_source")

    object AssessResultCounter{

        @JvmStatic
        fun getAssessResultCount(context: Context?): Int {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val day1 = format.format(Date())
            val assessResultCount: Int
            if (day1 != PrefsUtils.getString3(context, assessResultDayKey)) {
                PrefsUtils.putInt(context, assessResultDayCountKey, 0)
                assessResultCount = 0
                PrefsUtils.putString(context, assessResultDayKey, day1)
            } else {
                assessResultCount = PrefsUtils.getIntWithDefault(context, assessResultDayCountKey, 0)
            }
            return assessResultCount
        }

        @JvmStatic
        fun resetAssessResultCount(context: Context?) {
            // Stores -1, so on the same day getAssessResultCount returns -1 and one increment
            // brings it to 0; on a new day the date check resets it to 0 anyway.
            PrefsUtils.putInt(context, assessResultDayCountKey, -1)
        }

        @JvmStatic
        fun incrementAssessResultCount(context: Context?) {
            // Reading first applies the day reset, so the first increment of a new day stores 1.
            val assessResultCount = getAssessResultCount(context)
            PrefsUtils.putInt(context, assessResultDayCountKey, assessResultCount + 1)
        }
    }

    object ClickClosedPrefs{
        val clickClosedKey: String = "key_clickclosed3.8.8.18"
        @JvmStatic
        fun markClickClosed(){
            PrefsUtil.putBoolean(Car300App.instance, clickClosedKey, true)
        }
        @JvmStatic
        fun isClickClosed(): Boolean = PrefsUtil.getBoolean(Car300App.instance, clickClosedKey,false)
    }

    object PayDialogCounter{
        private val payDialogShowTimesKey = "pay_dialog_showtimes"
        private val payDialogShowDateKey = "pay_dialog_show_date"

        @JvmStatic
        fun getPayDialogShowTimes(context: Context, type:String): Int {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val day1 = format.format(Date())
            // A new day clears the counts of every business type, not only the one asked for.
            if (day1 != PrefsUtils.getString3(context, payDialogShowDateKey)) {
                resetPayDialogShowTimes(context)
                PrefsUtils.putString(context, payDialogShowDateKey, day1)
            }
            return PrefsUtils.getIntWithDefault(context, payDialogShowTimesKey + type, 0)
        }

        @JvmStatic
        fun incrementPayDialogShowTimes(context: Context, type: String) {
            val showTimes = getPayDialogShowTimes(context, type)
            PrefsUtils.putInt(context, payDialogShowTimesKey + type, showTimes + 1)
        }

        @JvmStatic
        fun resetPayDialogShowTimes(context: Context) {
            //将每种类型的展示次数置为0
            val businessTypes = PayCancelHelper.getBusinessTypes()
            // Only types returned by getBusinessTypes are zeroed; any other type keeps its count
            // across days.
            for (type in businessTypes){
                PrefsUtils.putInt(context, payDialogShowTimesKey + type, 0)
            }
        }
    }
}
