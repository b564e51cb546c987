/*
 * Renders one message element as a padded, coloured text bubble inside a full-width frame, aligned
 * by whether the current user sent it. Only RealMsg values are handled; for anything else it
 * returns null, so IMUI can try the next registered factory. Custom elements are parsed from their
 * JSON bytes with CustomElem, and a failed parse falls back to the element's own description.
 */
package com.branerio.imlib

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.interfaces.ImViewFactory
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.TIMTextElem

/**
 * Message views for IM SDK messages ([RealMsg]): a bubble on the right for the user's own
 * messages, on the left for the peer's. A shared card opens its link; a voice message plays.
 */
class TIMViewFactory : ImViewFactory {
    override fun create(parent: ViewGroup, msg: Any): View? {
        if (msg !is RealMsg) return null
        val context = parent.context
        // 10 dp in pixels; for example, density 3 gives 30 px. It pads the inside of the bubble
        // and, halved vertically, the space around it.
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        val bubble = TextView(context)
        bubble.setPadding(padding, padding, padding, padding)
        bubble.setBackgroundColor(if (msg.message.isSelf) 0xFFB2E281.toInt() else 0xFFFFFFFF.toInt())
        when (val elem = msg.elem) {
            is TIMTextElem -> bubble.text = elem.text
            is TIMSoundElem -> {
                bubble.text = "[语音] ${elem.duration}\""
                bubble.setOnClickListener {
                    // Each tap creates a fresh player. It releases itself on completion, or at
                    // once when the file cannot be set up or started.
                    MediaPlayer().apply {
                        try {
                            setDataSource(elem.path)
                            setOnCompletionListener { it.release() }
                            prepare()
                            start()
                        } catch (e: Exception) {
                            release()
                        }
                    }
                }
            }
            is TIMCustomElem -> {
                // runCatching turns malformed or non-object JSON into null, which lands in the
                // else branch below.
                val custom = runCatching { CustomElem.create(String(elem.data)) }.getOrNull()
                val data = custom?.data
                when {
                    custom?.type == CustomType.share && data is ShareElem -> {
                        bubble.text = listOfNotNull(data.msg.title, data.msg.content).joinToString("\n")
                        bubble.setOnClickListener {
                            // setPackage keeps the link inside this app, so it opens only if one
                            // of the app's own activities handles the URL.
                            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)).setPackage(it.context.packageName))
                        }
                    }
                    custom?.type == CustomType.revoke -> bubble.text = "因被用户举报，你已被禁言"
                    else -> bubble.text = elem.desc
                }
            }
            else -> bubble.text = "[暂不支持的消息]"
        }
        return FrameLayout(context).apply {
            setPadding(padding, padding / 2, padding, padding / 2)
            addView(bubble, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                if (msg.message.isSelf) Gravity.END else Gravity.START))
        }
    }
}
