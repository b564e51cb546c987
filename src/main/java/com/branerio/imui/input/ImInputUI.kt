/*
 * Builds the input panel in code: a row with voice, text field or record button, emoji, more and
 * send, then an emoji grid and a button grid that start hidden. Text, emoji and recorded voice
 * become messages through IMHelp.msgBuildPolicy and go to the MsgSender that the hosting context
 * provides. IMHelp must be initialised first. Recording uses IMHelp.audioRecorder between a press
 * and a release of the record button.
 */
package com.branerio.imui.input

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.AudioClick
import com.branerio.imui.interfaces.OtherProxy
import com.branerio.imui.model.ButtonInfo
import com.branerio.imui.ui.gone
import com.tencent.imsdk.TIMMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The chat's input panel: voice switch, text field (or hold-to-talk button), emoji switch, button
 * grid switch and send; under it the emoji panel and the button grid. Messages go to the chat
 * screen's sender (IMHelp.getMsgSender).
 */
@SuppressLint("ClickableViewAccessibility")
class ImInputUI @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var audioClick: AudioClick? = null
    var otherProxy: OtherProxy? = null
    val data = ArrayList<ButtonInfo>()
    var inAudio = false
        private set
    var et_text: EditText? = EditText(context)
    var im_emoji: GridView? = GridView(context)
    var gv_button: GridView? = GridView(context)
    private val tvRecord = TextView(context)
    /**
     * Uses the main dispatcher, so the click handlers launched on it may touch views.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        orientation = VERTICAL
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        val ivAudio = ImageView(context).apply { setImageResource(android.R.drawable.ic_btn_speak_now) }
        val ivEmoji = ImageView(context).apply { setImageResource(android.R.drawable.star_off) }
        val ivMore = ImageView(context).apply { setImageResource(android.R.drawable.ic_menu_add) }
        val tvSend = TextView(context).apply { text = "发送" }
        tvRecord.text = "按住 说话"
        tvRecord.gravity = Gravity.CENTER
        tvRecord.gone()
        row.addView(ivAudio)
        row.addView(et_text, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(tvRecord, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(ivEmoji)
        row.addView(ivMore)
        row.addView(tvSend)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        im_emoji!!.numColumns = 8
        im_emoji!!.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, EMOJIS)
        // Inserts at the cursor. selectionStart is -1 when the field has no selection, so it is
        // raised to 0 and the emoji goes first.
        im_emoji!!.setOnItemClickListener { _, _, position, _ -> et_text!!.text.insert(et_text!!.selectionStart.coerceAtLeast(0), EMOJIS[position]) }
        im_emoji!!.gone()
        addView(im_emoji, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        gv_button!!.numColumns = 4
        gv_button!!.adapter = ButtonAdapterFactory(this, context)()
        gv_button!!.gone()
        addView(gv_button, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        ivAudio.setOnClickListener { scope.launch { handleAudioClick(context, it) } }
        ivEmoji.setOnClickListener { scope.launch { handleKeyboardToggle(context, it) } }
        ivMore.setOnClickListener { scope.launch { handleTextFocus(context, it) } }
        et_text!!.setOnFocusChangeListener { v, hasFocus -> scope.launch { handleButtonVisibility(context, v, hasFocus) } }
        tvSend.setOnClickListener {
            val text = et_text!!.text.toString()
            // Blank text is not sent and stays in the field; sent text clears the field.
            if (text.isNotBlank()) {
                send(IMHelp.msgBuildPolicy.buildTextMessage(text))
                et_text!!.setText("")
            }
        }
        tvRecord.setOnTouchListener { _, event ->
            when (event.action) {
                // If the recorder fails to start, the label stays unchanged and the following
                // release finds no recording, so nothing is sent.
                MotionEvent.ACTION_DOWN -> if (IMHelp.audioRecorder.start()) tvRecord.text = "松开 发送"
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    tvRecord.text = "按住 说话"
                    // Null from stop means a clip under a second or a failed recording, and no
                    // message is built.
                    IMHelp.audioRecorder.stop()?.let { (path, seconds) ->
                        send(IMHelp.msgBuildPolicy.buildSoundMessage(path, seconds))
                    }
                }
            }
            // Consuming ACTION_DOWN is what makes this view receive the later UP or CANCEL.
            true
        }
    }

    private fun send(message: TIMMessage) {
        // When the context is not a MsgSender, the message is dropped without notice.
        IMHelp.getMsgSender(context)?.send(message)
    }

    /** Switches between typing and hold-to-talk. */
    fun audioState() {
        // Entering voice mode hides the keyboard and the button grid. Leaving it only brings the
        // text field back, without reopening the keyboard.
        inAudio = !inAudio
        if (inAudio) {
            closeKeybord(et_text!!)
            et_text?.gone()
            tvRecord.visibility = View.VISIBLE
            gv_button?.gone()
        } else {
            tvRecord.gone()
            et_text?.visibility = View.VISIBLE
        }
    }

    fun openKeybord(editText: EditText) {
        // The soft keyboard is shown for the focused view, so focus must come first.
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, 0)
    }

    fun closeKeybord(editText: EditText) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editText.windowToken, 0)
    }

    companion object {
        /**
         * The emoji grid shows these in this order and inserts them as plain text.
         */
        private val EMOJIS = arrayOf("😀", "😂", "😊", "😍", "😘", "😎", "😭", "😡", "👍", "👏", "🙏", "💪", "🌹", "🎉", "❤", "👌")
    }
}
