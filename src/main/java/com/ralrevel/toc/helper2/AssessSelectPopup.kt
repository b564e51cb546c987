/*
 * Builds and shows a bottom-anchored list popup whose rows pair a key with a value and highlight
 * the checked row. Both show methods first build the popup through createPopup; the String version
 * first maps each string to a grade label by its position. They then dim the host Activity window
 * to half opacity and show the popup at the bottom of the content view. The popup's dismiss
 * listener restores full opacity, and a row click reports its position to the callback and then
 * dismisses, which also triggers that restore.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.util.UiHelper
import org.jetbrains.anko.dip

/**
 * 选择弹窗辅助类
 *
 * 职责：弹窗内容配置、创建、展示、关闭
 */
object AssessSelectPopup {

    /**
     * 显示选择弹窗 (Pair<String, String>版本)
     * @param activity 当前Activity
     * @param title 弹窗标题
     * @param list 选项列表，每项为 Pair<key, value>
     * @param checkedPosition 当前选中的位置，-1表示无选中
     * @param callback 选中后的回调，参数为选中的位置
     */
    @JvmStatic
    fun showSelectPopup(
        activity: Activity?,
        title: String,
        list: List<Pair<String, String>>,
        checkedPosition: Int = -1,
        callback: (Int) -> Unit
    ) {
        // A null Activity means no popup is shown and the callback is never called.
        activity ?: return
        val popupWindow = createPopup(activity, title, list, checkedPosition, callback)
        setWindowAlpha(activity, 0.5f)
        popupWindow.showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
    }

    /**
     * 显示选择弹窗 (String版本)
     * @param activity 当前Activity
     * @param title 弹窗标题
     * @param list 选项列表字符串
     * @param checkedPosition 当前选中的位置
     * @param callback 选中后的回调，第一个参数为等级文字，第二个为位置
     */
    @JvmStatic
    fun showSelectPopup(
        activity: Activity?,
        title: String,
        list: ArrayList<String>,
        checkedPosition: Int,
        callback: (String, Int) -> Unit
    ) {
        activity ?: return
        val popupWindow = createPopupFromStrings(activity, title, list, checkedPosition, callback)
        setWindowAlpha(activity, 0.5f)
        popupWindow.showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
    }

    /**
     * 创建弹窗，选项按位置配上等级文字作为key
     */
    fun createPopupFromStrings(
        context: Context,
        title: String,
        list: ArrayList<String>,
        checkedPosition: Int,
        callback: (String, Int) -> Unit
    ): PopupWindow {
        // Positions 0 to 3 get the keys 优, 良, 中 and 差, and any later position gets an empty key,
        // so in a five-item list the fifth row shows no label.
        val pairList = ArrayList<Pair<String, String>>()
        for (i in list.indices) {
            pairList.add(Pair(getGradeLabel(i), list[i]))
        }
        // The position from the inner callback is mapped back to the same label, so tapping the
        // second row gives the caller ("良", 1).
        return createPopup(context, title, pairList, checkedPosition) { position ->
            callback(getGradeLabel(position), position)
        }
    }

    /**
     * 创建弹窗
     */
    fun createPopup(
        context: Context,
        title: String,
        list: List<Pair<String, String>>,
        checkedPosition: Int = -1,
        callback: (Int) -> Unit
    ): PopupWindow {
        // Every key view gets the measured width of this longest key, so the value column lines up
        // across rows. With the keys 优 and 中, both are one character long and the first is kept.
        val maxLengthText = findLongestKey(list)
        val view = LayoutInflater.from(context).inflate(R.layout.pop_assess_select_list, null)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.animationStyle = R.style.assess_dialog_anim
        // setWindowAlpha only changes Activity windows. When createPopup is called directly,
        // nothing has dimmed the window, so this restore to 1 has no visible effect.
        popupWindow.setOnDismissListener {
            setWindowAlpha(context, 1f)
        }

        view.findViewById<TextView>(com.branerio.imlib.R.id.tv_title).text = title
        view.findViewById<View>(R.id.tv_dismiss).setOnClickListener { popupWindow.dismiss() }

        view.findViewById<RecyclerView>(R.id.rv_selected_list).apply {
            addItemDecoration(ItemColorDecoration(context.dip(10)))
            // The adapter is typed Any, so convert casts each item back to Pair, and the list must
            // hold only Pair<String, String> items.
            adapter = RPAdapter<Any>(context, list)
                .setLayoutId(R.layout.item_asseec_selected)
                .setConverter(object : PositionedItemConverter<Any> {
                    override fun convert(holder: ViewHolderHelper, item: Any, mPosition: Int) {
                        bindItem(holder, item as Pair<String, String>, mPosition)
                    }

                    private fun bindItem(holder: ViewHolderHelper, item: Pair<String, String>, mPosition: Int) {
                        val keyView = holder.findView<TextView>(R.id.tv_key)
                        // Every row measures the same longest key with its own key view's paint,
                        // so all key views end up with one shared width.
                        keyView.layoutParams.width = measureTextWidth(maxLengthText, keyView)
                        val valueView = holder.findView<TextView>(R.id.tv_value)

                        keyView.text = item.first
                        valueView.text = item.second

                        val lineView = holder.findView<View>(R.id.line)
                        // 每项单独设置描边颜色，需与同资源的其他实例分离状态
                        val roundBack = ContextCompat.getDrawable(context, R.drawable.round_white_stroke_back)?.mutate() as GradientDrawable

                        // checkedPosition is compared for each row, and the default of -1 matches
                        // no row, so every row gets the grey style.
                        if (checkedPosition == mPosition) {
                            keyView.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
                            lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
                            valueView.setTextColor(ContextCompat.getColor(context, R.color.yellow_ff6600))
                            roundBack.setStroke(UiHelper.dpToPx(context, 0.5f), ContextCompat.getColor(context, R.color.yellow_ff6600))
                        } else {
                            keyView.setTextColor(ContextCompat.getColor(context, R.color.gray_333333))
                            lineView.setBackgroundColor(0xFFF0F0F0.toInt())
                            valueView.setTextColor(ContextCompat.getColor(context, R.color.gray_999999))
                            roundBack.setStroke(UiHelper.dpToPx(context, 0.5f), 0xFFF0F0F0.toInt())
                        }

                        // The mutated drawable is set as this row's background on every bind, so a
                        // recycled view always gets colors that match its current position.
                        ViewCompat.setBackground(holder.view, roundBack)
                        holder.view.setOnClickListener {
                            // The callback runs before dismiss, so while it runs the popup is
                            // still showing and the window is still dimmed.
                            callback(mPosition)
                            popupWindow.dismiss()
                        }
                    }
                })
        }

        return popupWindow
    }

    /**
     * Returns the first key of greatest length, and ties keep the earlier key. An empty list, or a
     * list whose keys are all empty, yields null.
     */
    private fun findLongestKey(mapSelected: List<Pair<String, String>>): String? {
        var maxLength = 0
        var longest: String? = null
        for (map in mapSelected) {
            val length = map.first.length
            if (length > maxLength) {
                longest = map.first
                maxLength = length
            }
        }
        return longest
    }

    private fun measureTextWidth(text: String?, tv: TextView): Int {
        return tv.paint.measureText(text).toInt()
    }

    private fun setWindowAlpha(context: Context, alpha: Float) {
        // The attributes are read, changed and assigned back, because editing the returned params
        // alone does not update the window. Non-Activity contexts are ignored.
        if (context is Activity) {
            val lp = context.window.attributes
            lp.alpha = alpha
            context.window.attributes = lp
        }
    }

    private fun getGradeLabel(grade: Int): String {
        return when (grade) {
            0 -> "优"
            1 -> "良"
            2 -> "中"
            3 -> "差"
            else -> ""
        }
    }
}
