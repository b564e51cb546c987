/*
 * Shows a centered dialog made of a background image and a tappable content image, both described
 * by a DialogInfo passed in the arguments under "dialog_info". onCreateView styles the window and
 * inflates the layout. onViewCreated then sizes both images from the screen width and loads them.
 * The content tap and the close button are only set up once the content image has loaded. onResume
 * widens the window once, and onDismiss forwards to an optional listener.
 */
package com.ralrevel.toc.module.dialog

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.data.DialogInfo
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.loadImageWithListener
import com.ralrevel.toc.util.show
import org.jetbrains.anko.sdk25.coroutines.onClick

class GeneralDialogFragment : BaseDialogFragment() {
    /**
     * Set through setOnDismissListener and called after super.onDismiss; when it is null,
     * dismissal does nothing extra.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Starts true, so the first onResume applies the full-width layout and then clears it.
     * setNeedsLayout(true) makes the next onResume apply it again.
     */
    private var needsLayout = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val window = dialog!!.window!!
        // This runs before the inflated view becomes the dialog's content, which
        // requestWindowFeature needs.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setBackgroundDrawableResource(android.R.color.transparent)
        val wlp = window.attributes
        // Darkens what lies behind the dialog to 60 percent and centers the window.
        wlp.dimAmount = 0.6f
        wlp.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.elevation = 0f
        }
        return inflater.inflate(R.layout.layout_home_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val iv_close = requireView().findViewById<ImageView>(R.id.iv_close)
        iv_close.onClick {
            dismiss()
        }
        arguments?.let { args ->
            val bundle = args.getSerializable("dialog_info") ?: return@let
            val dialogInfo = bundle as DialogInfo
            var bg_image = dialogInfo.bg_image?.image ?: ""
            // An absent or empty image skips loading. With no bg_image at all, the sizing below
            // gives the background 0 by 0, as an empty wrap_content view would be.
            if (StringUtils.isNotEmpty(bg_image)) {
                val iv_bg = requireView().findViewById<ImageView>(R.id.iv_bg)
                iv_bg.loadCircleImage(bg_image)
            }
            val dm = resources.displayMetrics
            val bgIvWidth = dm.widthPixels
            // Adding 0.5 before toInt rounds half up. For example, a 1080 px screen with
            // width_rate 0.8 gives 864.5, so 864; an aspect_rate of 1.5 then gives 576.5 for the
            // height, so 576.
            val bgWidth = (bgIvWidth * (dialogInfo.bg_image?.width_rate ?: 0f) + 0.5).toInt()
            val bgHeight = (bgWidth / (dialogInfo.bg_image?.aspect_rate ?: 1f) + 0.5).toInt()
            // Looked up again because the earlier iv_bg exists only inside the if block.
            val iv_bg = requireView().findViewById<ImageView>(R.id.iv_bg)
            var _params = (iv_bg.layoutParams)
            _params.width = bgWidth
            _params.height = bgHeight
            iv_bg.layoutParams = _params


            val iv_content = requireView().findViewById<ImageView>(R.id.iv_content)
            // content_image has no fallback like bg_image does; it is dereferenced with !!, so a
            // DialogInfo without it throws here.
            iv_content.loadImageWithListener(dialogInfo.content_image!!.image) {
                // 图片加载完成后回调，此时视图可能已被销毁
                this@GeneralDialogFragment.view?.findViewById<ImageView>(R.id.iv_close).show()
                this@GeneralDialogFragment.view?.findViewById<ImageView>(R.id.iv_content)?.let {
                    it.onClick {
                        // Dismisses first, through BaseDialogFragment's dismiss that allows state
                        // loss, and only then reports and routes.
                        dismiss()
                        val event = dialogInfo.event
                        if (event != null) {
                            // Each part falls back on its own: the name to dialogInfo.content, the
                            // key to "来源", and the value to dialogInfo.title. For example, an
                            // event with only a key set reports (content, that key, title).
                            val eventName = when {
                                event.name == null -> dialogInfo.content
                                else -> event.name
                            }

                            val eventKey = when {
                                event.key == null -> "来源"
                                else -> event.key
                            }
                            val eventValue = when {
                                event.value == null -> dialogInfo.title
                                else -> event.value
                            }

                            AnalyticsTracker.reportKeyValueEvent(eventName, eventKey, eventValue)

                        }

                        // Only need_login == 1 asks for login; any other value, including 0,
                        // routes without it.
                        RouteBuilder.with(context!!).link(dialogInfo.link).routeWithLogin(dialogInfo.need_login == 1)
                    }
                }
            }
            // Uses the same half-up rounding as the background, but with no defaults. For example,
            // 1080 px at width_rate 0.5 gives 540, and aspect_rate 2 gives a height of 270.
            val contentIvWidth = (bgIvWidth * dialogInfo.content_image!!.width_rate + 0.5).toInt()
            val contentIvHeight = (contentIvWidth / dialogInfo.content_image!!.aspect_rate + 0.5).toInt()

            _params = (iv_content.layoutParams)
            _params.width = contentIvWidth
            _params.height = contentIvHeight

            iv_content.layoutParams = _params
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The superclass handles dismissal first; the outside listener is told afterwards.
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * 该对话框是否需要重新布局
     */
    fun setNeedsLayout(needsLayout: Boolean) {
        this.needsLayout = needsLayout
    }

    fun isNeedsLayout(): Boolean {
        return needsLayout
    }

    override fun onResume() {
        super.onResume()
        if (needsLayout) {
            // Width fills the screen and height follows the content. Because the flag is then
            // cleared, later resumes leave the window layout alone unless setNeedsLayout(true) is
            // called.
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            needsLayout = false
        }
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        this.dismissListener = listener
    }
}
