/*
 * A popup view that starts hidden, shows an IM message split into title and subtitle, fades in,
 * and fades out after two seconds. showPopup fades in and starts the timer. dismiss cancels that
 * timer and fades out early. Losing window focus hides the view at once.
 */
package com.ralrevel.toc.module.im

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import com.privetor.activity.R
import com.ralrevel.toc.util.applySchedulers
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.widget_im_msg_popview.view.*
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

class IMFloatView : FrameLayout {

    /**
     * Holds only the timer from the latest showPopup call, and that is the one dismiss
     * unsubscribes.
     */
    private var timerSubscription: Subscription? = null

    constructor(context: Context) : super(context) {
        this.hide()
        View.inflate(getContext(), R.layout.widget_im_msg_popview, this)
    }

    fun setMsg(str: String) {
        // Splits at the first colon, so "Service:a:b" gives the title "Service" and the subtitle
        // "a:b".
        if(str.contains(":")){
            //分割字符串
            val title = str.substring(0,str.indexOf(":"))
            txt_title?.text = title
            txt_title?.visibility = View.VISIBLE
            if (str.indexOf(":") < (str.length - 1)) {
                str.substring(str.indexOf(":") + 1).apply {
                    txt_subtitle?.text = this
                }
            }
        }else{
            // Without a colon, the title is hidden until a message with a colon arrives.
            txt_title.visibility = View.GONE
            txt_subtitle.text = str
        }

    }

    fun showPopup() {
        this.fadeIn()
        // After 2000 ms the view fades out; if the timer emits an error, the view is hidden
        // directly.
        timerSubscription = Observable.timer(2000, TimeUnit.MILLISECONDS).applySchedulers().subscribe({
            this.fadeOut()
        }) {
            hide()
        }
    }

    fun dismiss() {
        timerSubscription?.unsubscribe()
        fadeOut()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (!hasWindowFocus) this.hide()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    private fun animateAlpha(fromValue: Float, toValue: Float, duration: Long) {
        // Only a hidden view animates in, so calling fadeIn on a popup that is already visible
        // starts no animation but still re-enables it.
        if (this.visibility == View.VISIBLE) return
        this.show()
        val alpha = AlphaAnimation(fromValue, toValue).apply {
            setDuration(duration)
        }
        this.startAnimation(alpha)
    }

    private fun fadeIn() {
        this.animateAlpha(0.0f, 1.0f, 400)
        this.isEnabled = true
    }

    private fun fadeOut() {
        // A view that is already not visible is left as it is, so repeated dismiss calls do
        // nothing.
        if (this.visibility != View.VISIBLE) return
        this.isEnabled = false
        val alpha = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 400
        }
        this.startAnimation(alpha)
        this.hide()
    }
}
