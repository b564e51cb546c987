/*
 * Shows a titled panel of HTML description rows for the selected car condition, fetched once per
 * fuel type. setFuelType clears and hides the panel, then starts loadConditions. That chain parses
 * the response into a map from condition key to formatted lines and caches it in conditionMap. It
 * then adds the current condition's lines through createItemsObservable and addDescriptionView.
 * setCarCondition reuses the cache, or before the first load only records the key for the pending
 * request to use.
 */
package com.ralrevel.toc.module.assess.quick

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.privetor.activity.R
import com.privetor.api.HttpRequestUtil
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.color
import com.ralrevel.toc.util.gone
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.Subscription
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

class AssessCarConditionView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds only the description rows, so clearing it never removes the title above.
     */
    private val container: LinearLayout
    /**
     * The current load request; it is cancelled before each new load and on detach.
     */
    private var subscription: Subscription? = null

    /**
     * Null until the first response is parsed; after that it maps each condition key to its HTML
     * lines.
     */
    private var conditionMap: Map<String, List<String>>? = null
    private var fuelType = ""
    private var carCondition = ""

    init {
        orientation = LinearLayout.VERTICAL
        horizontalPadding = dip(15)
        verticalPadding = dip(20)
        // The panel stays hidden until createItemsObservable finishes adding a full list of rows.
        visibility = View.GONE
        textView {
            text = "\u5f53\u524d\u4ef7\u683c\u8f66\u51b5\u53c2\u8003\u6807\u51c6"
            textColor = context!!.color(R.color.gray_333333)
            textSize = 18f
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                bottomMargin = dip(20)
            }
        }
        container = linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColorResource = R.color.gray_f5f5f5
            horizontalPadding = dip(15)
            topPadding = dip(14)
            bottomPadding = dip(7)
        }
    }

    private fun addDescriptionView(text: String) {
        container.textView {
            textColor = context!!.color(R.color.gray_333333)
            textSize = 12f
            includeFontPadding = false
            setLineSpacing(dip(4).toFloat(), 1f)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                bottomMargin = dip(7)
            }
            // The lines are built as HTML in loadConditions, so the bold tags render as bold text
            // here.
            this.text = Html.fromHtml(text)
        }
    }

    fun setCarCondition(key: String) {
        // Reselecting the same key would only redraw identical rows.
        if (key == carCondition) return
        when {
            // 改变车况之前尚未加载到描述
            conditionMap == null -> {
                carCondition = key
                // This is true when there is no request yet or the last one has finished or been
                // cancelled. A request still in flight reads carCondition when it answers, so it
                // picks up this key without a restart.
                if (subscription?.isUnsubscribed != false) {
                    loadConditions()
                }
            }
            else -> conditionMap?.get(key)?.let {
                // A key missing from the map leaves both carCondition and the shown rows
                // unchanged.
                carCondition = key
                createItemsObservable(it).subscribe({s: String -> this.addDescriptionView(s) }, ConditionSelectErrorHandler)
            }
        }
    }

    private fun createItemsObservable(logs: List<String>): Observable<String> {
        // The old rows are cleared as soon as the observable is built, before anything subscribes.
        container.removeAllViewsInLayout()
        return Observable.from(logs)
                .doOnCompleted(object : Action0 {
                    override fun call() {
                        // Runs only after every row has been emitted and added.
                        show()
                    }
                })
                .doOnError(object : Action1<Throwable> {
                    override fun call(throwable: Throwable?) {
                        // An error part-way through the list hides the panel, including any rows
                        // already added.
                        gone()
                    }
                })
    }

    private fun loadConditions() {
        subscription?.unsubscribe()
        val params = HashMap<String, String>()
        params["fuel_type"] = fuelType
        subscription = (HttpRequestUtil.getObservable(true, HttpRequestUtil.TYPE_DEFAULT, "util/car/car_condition_description", params)
                .map(ToBaseModel)
                .filter(StatusFilter)
                .map(ConditionParser)
                .map(object : Func1<Map<String, List<JsonObject>>, Map<String, List<String>>> {
                    override fun call(conditions: Map<String, List<JsonObject>>): Map<String, List<String>> {
                        // For example, {"key":"A","value":"B"} becomes "<strong>A</strong>B". The
                        // cache is stored even when empty, before ConditionMapNotEmptyFilter drops
                        // it.
                        return conditions.mapValues {
                            it.value.map {
                                "<strong>${it.get("key").asString}</strong>${it.get("value").asString}"
                            }
                        }.also {
                            conditionMap = it
                        }
                    }
                })
                .filter(ConditionMapNotEmptyFilter)).applySchedulers()
                .map(object : Func1<Map<String, List<String>>, List<String>?> {
                    override fun call(conditions: Map<String, List<String>>): List<String>? {
                        // Reads carCondition when the response arrives rather than when the
                        // request was made.
                        return conditions[carCondition]
                    }
                })
                .filter(ConditionListNotEmptyFilter)
                .flatMap(object : Func1<List<String>?, Observable<String>> {
                    override fun call(logs: List<String>?): Observable<String> {
                        return createItemsObservable(logs!!)
                    }
                })
                .subscribe({ s: String -> this.addDescriptionView(s) }, ConditionLoadErrorHandler)
    }

    /**
     * Cancelling here stops a late response from adding rows to a detached view.
     */
    override fun onDetachedFromWindow() {
        subscription?.unsubscribe()
        super.onDetachedFromWindow()
    }

    fun setFuelType(type: String) {
        fuelType = type
        // Old rows are removed and the panel is hidden at once, so the previous fuel type's text
        // is never shown while the new load runs.
        container.removeAllViewsInLayout()
        gone()
        loadConditions()
    }
}
