package com.ralrevel.toc.module.carloan

import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import c.d.c_2
import c.d.p
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.component.DebounceTextWatcher
import com.privetor.data.BaseModel
import com.privetor.data.carloan.CarloanChannelInfo
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.isEmptyString
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.show
import com.google.a.c.a_2
import com.google.a.f
import com.google.a.o
import kotlinx.coroutines.an
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The nested classes are steps and error actions for loading the loan channel list.
 */
class CarLoanActivity : BaseActivity() {

    /**
     * TextWatcher that updates a clear-icon ImageView visibility when text becomes empty / non-empty.
     */
    class ClearIconWatcher(
        private val clearIcon: ImageView,
        handler: Handler
    ) : DebounceTextWatcher(handler) {
        override fun afterTextChanged(s: Editable?) {
             // A null Editable throws here.
             if (s!!.isEmpty()) {
                 clearIcon.hide()
             } else {
                 clearIcon.show()
             }
        }
    }

    /**
     * Click handler that clears the given EditText.
     */
    internal object ClearTextHandler {
        /**
         * The clicked view is ignored. The block only empties editText.
         */
        fun create(editText: EditText): suspend an.(View?) -> Unit = { _ ->
            editText.setText("")
        }
    }

    /**
     * Side effect used when no channel is available: shows the empty hint and hides the channel list.
     */
    class ChannelEmptyToggle(
        private val activity: CarLoanActivity
    ) : Function1<Boolean, Boolean> {
        override fun invoke(isNotEmpty: Boolean): Boolean {
            return updateChannelVisibility(isNotEmpty)
        }

        /**
         * Returns the input unchanged so it can act as a filter. Only the empty case changes
         * views. true never re-shows the list.
         */
        fun updateChannelVisibility(isNotEmpty: Boolean): Boolean {
            val activity = this.activity
            if (!isNotEmpty) {
                activity.findViewById<TextView>(R.id.tv_no_channel).show()
                activity.findViewById<RecyclerView>(R.id.rl_channel).hide()
                activity.updateFormVisibility()
            }
            return isNotEmpty
        }
    }

    /**
     * Error action for load errors — prints stack trace and toggles "bad network" UI.
     */
    class LoadErrorHandler(
        private val toggle: NetworkStateToggle
    ) : c_2<Throwable> {
        override fun call(throwable: Throwable) {
            handleError(throwable)
        }

        /**
         * Switches to the bad-network view before logging.
         */
        private fun handleError(throwable: Throwable) {
            toggle.updateNetworkState(false)
            throwable.printStackTrace()
        }
    }

    /**
     * Toggles between the content view and the "bad network" view.
     */
    class NetworkStateToggle(
        private val activity: CarLoanActivity
    ) : Function1<Boolean, Unit> {
        override fun invoke(success: Boolean) {
            updateNetworkState(success)
        }

        /**
         * Exactly one of scroll_view and bad_network is visible after each call.
         */
        fun updateNetworkState(success: Boolean) {
            val activity = this.activity
            if (success) {
                activity.findViewById<NestedScrollView>(R.id.scroll_view).show()
                activity.findViewById<RelativeLayout>(R.id.bad_network).hide()
            } else {
                activity.findViewById<NestedScrollView>(R.id.scroll_view).hide()
                activity.findViewById<RelativeLayout>(R.id.bad_network).show()
            }
        }
    }

    /**
     * Map a JSON response to BaseModel.
     */
    internal object ResponseToModel : p<o, BaseModel> {
        override fun call(`object`: o): BaseModel {
            return toBaseModel(`object`)
        }

        private fun toBaseModel(`object`: o): BaseModel {
            return BaseModel(`object`.toString())
        }
    }

    /**
     * Pass status to the channel UI toggle and return the status.
     */
    class ChannelStatusFilter(
        private val channelToggle: ChannelEmptyToggle
    ) : p<BaseModel, Boolean> {
        override fun call(baseModel: BaseModel): Boolean {
            return filterChannelStatus(baseModel)
        }

        private fun filterChannelStatus(baseModel: BaseModel): Boolean {
            // A false status is treated like an empty channel list: the no-channel hint is shown,
            // and false is passed on.
            return channelToggle.updateChannelVisibility(baseModel.status)
        }
    }

    /**
     * Extract "channel" field from model data.
     */
    internal object ChannelDataExtractor : p<BaseModel, String?> {
        override fun call(baseModel: BaseModel): String? {
            return extractChannel(baseModel)
        }

        private fun extractChannel(baseModel: BaseModel): String? {
            return baseModel.data.getJsonString("channel")
        }
    }

    /**
     * Ensure JSON string not empty; default to "[]".
     */
    internal object JsonBracketFixer : p<String?, String> {
        override fun call(json: String?): String {
            return fixJsonArray(json)
        }

        private fun fixJsonArray(json: String?): String {
            // A null or empty channel string becomes "[]". For example, null is parsed as an empty
            // list rather than failing.
            return select(isEmptyString(json), "[]", json)!!
        }
    }

    /**
     * Parse a JSON string to ArrayList<CarloanChannelInfo>
     */
    internal object ChannelListParser : p<String, ArrayList<CarloanChannelInfo>> {
        override fun call(json: String): ArrayList<CarloanChannelInfo> {
            return parseChannelList(json)
        }

        private fun parseChannelList(json: String): ArrayList<CarloanChannelInfo> {
            val type: Type = object : a_2<ArrayList<CarloanChannelInfo>>() {}.type
            // The captured list type is reduced to its raw class before parsing.
            val realType: Type = if (type is ParameterizedType && GsonTypes.isParameterized(type)) {
                type.getRawType()
            } else {
                GsonTypes.rawTypeOf(type)
            }
            val result: ArrayList<CarloanChannelInfo> = f().a(json, realType)
            return result
        }
    }

    /**
     * Simple function to check non-empty channel list and toggle channel UI accordingly.
     */
    class ChannelListNonEmpty(
        private val toggle: ChannelEmptyToggle
    ) : p<ArrayList<CarloanChannelInfo>?, Boolean> {
        override fun call(channels: ArrayList<CarloanChannelInfo>?): Boolean {
            return hasChannels(channels)
        }

        private fun hasChannels(channels: ArrayList<CarloanChannelInfo>?): Boolean {
            // A null list throws here. An empty list shows the no-channel hint and returns false.
            return toggle.updateChannelVisibility(!channels!!.isEmpty())
        }
    }

    /**
     * Error action that prints the stack trace.
     */
    internal object ErrorTraceLogger : c_2<Throwable> {
        override fun call(throwable: Throwable) {
            logThrowable(throwable)
        }

        private fun logThrowable(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Error action that prints the stack trace.
     */
    internal object ErrorTraceLoggerAlt : c_2<Throwable> {
        override fun call(throwable: Throwable) {
            logThrowable(throwable)
        }

        private fun logThrowable(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

}
