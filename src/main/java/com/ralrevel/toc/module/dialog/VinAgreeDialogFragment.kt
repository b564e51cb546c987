/*
 * Shows a dialog that asks the user to accept agreements. Its text links come from a "content" map
 * argument, and its checkbox starts out checked. The choice goes to an AgreeListener set through
 * setListener: the confirm button reports it with isKeyEvent false and then dismisses, while the
 * back key reports it with isKeyEvent true and leaves the dialog open. Touching outside the dialog
 * does not close it, and onResume applies a full-width layout while layoutPending is true.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper.WebLinkSpan
import org.jetbrains.anko.sdk25.coroutines.onClick

class VinAgreeDialogFragment : BaseDialogFragment() {


    /**
     * Stays null until setListener is called; without it confirm only dismisses and back does
     * nothing.
     */
    private var listener: AgreeListener? = null

    fun interface AgreeListener {
        fun onResult(isAccept: Boolean, isKeyEvent: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window: Window? = dialog!!.window
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.dimAmount = 0.6f
        params?.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.decorView?.elevation = 0f
        }
        dialog!!.setCanceledOnTouchOutside(false)
        // A back press is always consumed, so it never dismisses the dialog; closing is up to the
        // listener. The key listener gets both down and up events, so onResult is called only on
        // key up.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Copied into a local so the mutable property can be smart-cast to non-null for
                // the call.
                val listener = listener
                if (null != listener && event.action == KeyEvent.ACTION_UP) {
                    val isAccept = requireView().findViewById<CheckBox>(R.id.checkbox).isChecked
                    listener.onResult(isAccept, true)
                }
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        return inflater.inflate(R.layout.dialog_vin_agreement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The box starts checked each time the view is created, so confirming without a tap
        // reports acceptance.
        requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = true
        bindContent()
        requireView().findViewById<LinearLayout>(R.id.ll_check).onClick {
            // A tap anywhere on the row flips the box, so the label area works as a toggle too.
            requireView().findViewById<CheckBox>(R.id.checkbox).isChecked = !requireView().findViewById<CheckBox>(R.id.checkbox).isChecked
        }
        requireView().findViewById<TextView>(R.id.tv_confirm).onClick {
            val listener = listener
            if (null != listener) {
                val isAccept = requireView().findViewById<CheckBox>(R.id.checkbox).isChecked
                listener.onResult(isAccept, false)
            }
            dismiss()
        }
    }

    private fun bindContent() {
        // A missing arguments bundle or "content" entry makes this cast of null throw; links
        // follow HashMap iteration order, not the order the entries were put in.
        val map = (arguments?.getSerializable("content")) as HashMap<String, String>
        val builder = SpanTextBuilder()
        builder.appendText("使用本服务表明您已同意")
        for (entry in map.entries) {
            // Each key becomes the visible link text, and its value is passed to WebLinkSpan.
            builder.appendSpan(entry.key, WebLinkSpan(context, entry.value))
        }
        builder.applyToWithLinks(requireView().findViewById<TextView>(R.id.tv_content))
    }

    /**
     * Whether the full-width layout still has to be applied in onResume.
     */
    private var layoutPending = true

    /**
     * Setting false before the first resume skips the full-width layout; setting true makes the
     * next resume apply it again.
     */
    fun setLayoutPending(layoutPending: Boolean) {
        this.layoutPending = layoutPending
    }

    fun isLayoutPending(): Boolean {
        return layoutPending
    }

    override fun onResume() {
        super.onResume()
        if (layoutPending) {
            dialog!!.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutPending = false
        }
    }

    fun setListener(listener: AgreeListener) {
        this.listener = listener
    }
}
