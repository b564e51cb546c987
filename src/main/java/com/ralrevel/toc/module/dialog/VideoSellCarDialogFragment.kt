/*
 * Shows a centered, dimmed confirmation dialog whose sure and cancel buttons report to optional
 * listeners. onCreateView styles the window before inflating the layout, onViewCreated wires the
 * clicks, and onResume stretches the window to full width once. Each wired control dismisses the
 * dialog.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.privetor.activity.R
import kotlinx.android.synthetic.main.layout_video_list_dialog.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class VideoSellCarDialogFragment : BaseDialogFragment() {
    private var sureListener: ClickSureListener? = null
    private var cancelListener: ClickCancelListener? = null

    /**
     * While true, the next onResume widens the window to match the parent and then clears the
     * flag; setting it true again reapplies that layout on a later resume.
     */
    var layoutPending = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.apply {
            dimAmount = 0.6f
            gravity = Gravity.CENTER
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.decorView?.elevation = 0f
        }
        return inflater.inflate(R.layout.layout_video_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        iv_close.onClick { dismiss() }
        rl_back.onClick {
            dismiss()
        }
        // Setting even a null listener makes the view clickable, so taps on the content are
        // consumed instead of reaching views behind it.
        ll_content.setOnClickListener(null)
        // The listener runs before dismiss; without one, the button only dismisses.
        sure.onClick {
            sureListener?.onSure()
            dismiss()
        }
        cancel.onClick {
            cancelListener?.onCancel()
            dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        if (layoutPending) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutPending = false
        }
    }

    fun setSureListener(clickSureListener: ClickSureListener) {
        this.sureListener = clickSureListener
    }

    fun setCancelListener(clickCancelListener: ClickCancelListener) {
        this.cancelListener = clickCancelListener
    }

    interface ClickCancelListener {
        fun onCancel()
    }

    interface ClickSureListener {
        fun onSure()
    }
}
