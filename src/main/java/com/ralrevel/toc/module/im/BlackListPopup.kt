/*
 * Builds a small popup that offers to block or unblock an IM contact, where one state value picks
 * the icon, the label and the tap action: 0 means block and 1 means unblock. createBlackListPopup
 * inflates the layout, lets BlackListIconBinder fill in the icon and text, sets
 * BlackListClickAction as the tap handler and dims the host window to 0.8 alpha.
 * PopupDismissListener sets the alpha back to 1 when the popup closes. The caller still has to
 * show the returned popup.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.ActivityView
import com.privetor.activity.R
import com.privetor.util.BaseDialogBuilder
import com.branerio.imui.ui.singleClick
import org.jetbrains.anko.dip

object BlackListPopup {
    fun createBlackListPopup(
        mView: ActivityView,
        state: Int,
        identity: String
    ): PopupWindow {
        val view: View =
            LayoutInflater.from(mView.activity).inflate(R.layout.layout_im_black, null)

        val iv_im_black = view.findViewById<ImageView>(R.id.iv_im_black)
        val tv_im_black = view.findViewById<TextView>(R.id.tv_im_black)

        // Any state other than 0 or 1 keeps the layout's default icon and text, and the tap then
        // only dismisses the popup.
        val iconBinder = BlackListIconBinder(iv_im_black, tv_im_black)
        iconBinder.applyBlackListState(state)

        // The size is 135 by 50 dp, converted to pixels for this activity; the last argument makes
        // the popup focusable.
        val popupWindow = PopupWindow(
            view,
            mView.activity.dip(135),
            mView.activity.dip(50),
            true
        )
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        popupWindow.isOutsideTouchable = true
        popupWindow.isClippingEnabled = false
        // A background drawable, even a transparent one, is set so that touches outside the popup
        // can dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000)) // 设置背景透明

        popupWindow.setOnDismissListener(PopupDismissListener(mView))
        view.singleClick(BlackListClickAction(state, mView, identity, popupWindow))

        // 设置窗口透明度
        applyWindowAlpha(mView.activity, 0.8f)

        return popupWindow
    }

    private class BlackListIconBinder(
        private val icon: ImageView,
        private val label: TextView
    ) {
        fun applyBlackListState(state: Int) {
            when (state) {
                0 -> {
                    icon.setImageResource(R.drawable.ic_im_add_black)
                    label.text = "拉黑拒收"
                }
                1 -> {
                    icon.setImageResource(R.drawable.ic_im_delete_black)
                    label.text = "取消拉黑"
                }
            }
        }
    }

    private class PopupDismissListener(
        private val mView: ActivityView
    ) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            applyWindowAlpha(mView.activity, 1f)
        }
    }

    private class BlackListClickAction(
        private val state: Int,
        private val mView: ActivityView,
        private val identity: String,
        private val window: PopupWindow
    ) : Function1<View, Unit> {
        /**
         * Blocking asks for confirmation first, but unblocking goes straight to ImHelper.
         */
        override fun invoke(view: View) {
            when (state) {
                0 -> {
                    val dialog = BaseDialogBuilder(mView.activity)
                        .setMessage("拉黑后不会再收到TA的消息，是否确定？")
                        .setNegativeText("取消")
                        .setPositiveText("确认拉黑")
                        .setPositiveListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Only the positive button blocks the contact; the negative button
                                // leaves the blacklist unchanged.
                                ImHelper.addToBlackList(identity, mView)
                            }

                        })
                        .create()
                    dialog.show()
                }
                1 -> {
                    // 取消拉黑
                    ImHelper.removeFromBlackList(identity, mView)
                }
            }

            // This runs in both branches right away, so in state 0 the popup closes while the
            // confirmation dialog stays open, and PopupDismissListener restores the window alpha.
            window.dismiss()
        }
    }

    /**
     * A null activity is a no-op. The attributes are read, changed and assigned back, because
     * changing the returned object alone does not update the window.
     */
    private fun applyWindowAlpha(activity: Activity?, alpha: Float) {
        activity?.apply {
            val lp = activity.window.attributes
            lp.alpha = alpha
            activity.window.attributes = lp
        }
    }
}
