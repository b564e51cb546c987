/*
 * A horizontal banner asks the user to turn on system notifications. A close icon hides it, the
 * middle text shows the view's String tag or a built-in prompt, and a tinted arrow label logs a
 * tracking event and opens app settings. Visibility is checked each time the window regains focus,
 * so the banner reappears while notifications stay off, including after returning from settings.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.privetor.activity.R
import com.ralrevel.toc.helper2.SettingsNavigator
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class NotifyClosedView : LinearLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All child views are built here, so only a tag already set when super returns, such as one
     * from the layout's android:tag, reaches the text. A later setTag leaves the text unchanged
     * but still switches the tracking source in openNotifySettings.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        setBackgroundColor(0xFFFFE199.toInt())
        gravity = Gravity.CENTER_VERTICAL
        // The non-null assertion throws if the drawable resource cannot be loaded; wrapping first
        // lets DrawableCompat apply the tint.
        val closeIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this.context, R.drawable.ic_post_close)!!).apply {
            DrawableCompat.setTint(this, 0xFF8C5616.toInt())
        }
        imageView {
            padding = dip(10)
            onClick {
                // This hide lasts only until the next window focus gain, which shows the banner
                // again if notifications are still disabled.
                this@NotifyClosedView.hide()
            }
            setImageDrawable(closeIcon)
        }.apply {
            layoutParams = LinearLayout.LayoutParams(dip(30), dip(30)).apply {
                leftMargin = dip(4)
            }
        }

        val desc: CharSequence = if (getTagStr() != null) {
            getTagStr()!!
        } else {
            "开启系统通知，不错过重要新消息"
        }

        textView {
            textSize = 12f
            textColor = 0xFF8C5616.toInt()
            text = desc
        }.apply {
            // Zero width with weight 1 gives the text all space left between the close icon and
            // the action label.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
        }


        val arrowIcon = DrawableCompat.wrap(ContextCompat.getDrawable(this.context, R.drawable.ic_arrows_white_right)!!).apply {
            DrawableCompat.setTint(this, 0xFF8C5616.toInt())
            // setCompoundDrawables draws with the drawable's existing bounds, so without this
            // setBounds call the arrow would not appear at 5×8 dp.
            setBounds(0, 0, dip(5), dip(8))
        }
        val action = "去开启"

        textView {
            onClick {
                openNotifySettings()
            }
            leftPadding = dip(15)
            textSize = 12f
            textColor = 0xFF8C5616.toInt()
            gravity = Gravity.CENTER
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            compoundDrawablePadding = dip(4)
            setCompoundDrawables(null, null, arrowIcon, null)
            text = action
        }.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(30))
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        Log.i("NotifyClosedView", "hasWindowFocus: ${hasWindowFocus}")
        // Losing focus leaves visibility as it is.
        if (!hasWindowFocus) return
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            show()
        } else {
            hide()
        }
    }

    /**
     * A tag that is not a String yields null, which is treated the same as no tag.
     */
    private fun getTagStr() = tag?.let { it as? String }

    private fun openNotifySettings() {
        // A tag judged empty by StringUtils.isEmpty logs the first source value; any other tag
        // logs the second.
        if (StringUtils.isEmpty(getTagStr())) {
            Tracker().putParam("来源", "消息列表页头部")
                    .onEvent("打开消息引导设置")
        } else {
            Tracker().putParam("来源", "我的订阅列表页头部")
                    .onEvent("打开消息引导设置")
        }
        SettingsNavigator.openAppSettings(context)
    }
}
