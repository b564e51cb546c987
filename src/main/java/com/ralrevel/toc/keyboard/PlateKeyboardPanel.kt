/*
 * Shows a plate-entry keyboard docked at the bottom of the activity's content view in place of the
 * system soft keyboard, and writes its keys into one EditText. Focus, click and back-key listeners
 * on that EditText open or close the panel; when opening, an empty field gets the province
 * keyboard and a non-empty one gets the letter keyboard. showPanel adds the inflated container,
 * slides it in and 200 ms later shrinks the content's first child so the panel does not cover it.
 * hidePanel restores that height, slides the panel out and removes it 300 ms later. The shown flag
 * and the two posted runnables keep quick show/hide sequences consistent.
 */
package com.ralrevel.toc.keyboard

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Rect
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

import com.daimajia.androidanimations.library.YoYo
import com.daimajia.androidanimations.library.Techniques
import com.privetor.activity.R
import com.privetor.util.UiHelper
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

import java.lang.reflect.InvocationTargetException

class  PlateKeyboardPanel(private val activity: Activity, private val editText: EditText) {
    /**
     * Inflated without a parent; showPanel supplies the layout params when it adds the container.
     */
    private val container: ViewGroup =
        LayoutInflater.from(activity).inflate(R.layout.layout_plate_keyboard, null) as ViewGroup
    private var sureClickListener: SureClickListener? = null
    val cityKeyboard = Keyboard(activity, R.xml.plate_city_keyboard)
    val abcKeyboard = Keyboard(activity, R.xml.plate_abc_keyboard)
    /**
     * Key code 101 + i inserts entry i, so the 37 entries match codes 101..137; for example, code
     * 105 inserts provinces[4].
     */
    val provinces = arrayOf(
        "京", "津", "渝", "沪", "冀", "晋", "辽", "吉",
        "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂",
        "湘", "粤", "琼", "川", "贵", "云", "陕", "甘", "青",
        "蒙", "桂", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳"
    )
    lateinit var cityKeyboardView: KeyboardView
    lateinit var abcKeyboardView: KeyboardView
    /**
     * True from the moment showPanel adds the container until hidePanel starts, which guards
     * against a double add and a double hide.
     */
    private var shown = false
    private val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
    /**
     * Construction throws if the content view has no child; every height change in this class
     * applies to this first child.
     */
    private val contentChild = contentView.getChildAt(0)!!
    private val contentLayoutParams = contentChild.layoutParams as FrameLayout.LayoutParams
    /**
     * Captured once so that restoreContent can put back the height from the layout, which may be a
     * constant such as MATCH_PARENT.
     */
    private val originalContentHeight = contentLayoutParams.height
    private val handler = Handler()
    /**
     * Kept as fields so that removeCallbacks can cancel exactly the pending shrink or removal.
     */
    private val shrinkRunnable = Runnable { shrinkContent(activity) }
    private val removeRunnable = Runnable { contentView.removeView(container) }

    private var visibilityListener: VisibilityListener? = null

    val focusListener = object : ViewTreeObserver.OnGlobalFocusChangeListener {
        override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
            // A null new focus is ignored, so clearing focus leaves the panel as it is.
            if (newFocus == null) {
                return
            }
            if (newFocus == editText && !shown) {
                refreshPanel(false)
            } else if (newFocus != editText && shown) {
                hidePanel()
            }

        }

    }


    init {
        container.findViewById<View>(R.id.tv_kb_done).setOnClickListener {
            val listener = sureClickListener
            // The panel hides unless a listener exists and returns true; with no listener, null !=
            // true, so it hides.
            if (listener?.onConfirm(editText) != true) {
                hidePanel()
            }
        }
        // Stops the system keyboard from opening when editText gains focus.
        setSoftInputOnFocus(false)
        cityKeyboardView = container.findViewById<View>(R.id.keyboard_view_city) as KeyboardView
        abcKeyboardView = container.findViewById<View>(R.id.keyboard_view_abc) as KeyboardView
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the release of the back key is consumed, and only while shown; the key
                // press and other keys pass through.
                return if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && shown) {
                    hidePanel()
                    true
                } else {
                    false
                }
            }

        })
        // Lets a tap on an already focused field reopen the panel, with the keyboard chosen from
        // the current text.
        editText.setOnClickListener { refreshPanel(force = false) }
        setupCityKeyboard()
        setupAbcKeyboard()
    }

    fun showAbcKeyboard() {
        abcKeyboardView.show()
        cityKeyboardView.hide()
        abcKeyboardView.isEnabled = true
    }

    fun switchToAbcKeyboard() {
        // force is true, so the chosen keyboard is kept; if the panel is already shown, showPanel
        // returns at once and only the views swap.
        showAbcKeyboard()
        refreshPanel(true)
    }

    fun showCityKeyboard() {
        cityKeyboardView.show()
        abcKeyboardView.hide()
        cityKeyboardView.isEnabled = true
    }

    fun switchToCityKeyboard() {
        showCityKeyboard()
        refreshPanel(true)
    }

    private fun refreshPanel(force: Boolean) {
        // For example, empty or null text shows the province keyboard, while text "京" shows the
        // letter keyboard.
        if (!force) {
            val text = editText.text
            if (text == null || text.isEmpty()) {
                showCityKeyboard()
            } else {
                showAbcKeyboard()
            }
        }
        showPanel()
    }

    fun showPanel() {
        if (shown) {
            return
        }
        // Cancels a removal still pending from hidePanel, so the re-shown container is not pulled
        // away 300 ms later.
        handler.removeCallbacks(removeRunnable)
        // A container still attached from an unfinished hide is detached first, because addView
        // throws for a view that already has a parent.
        if (container.parent != null) {
            contentView.removeView(container)
        }
        visibilityListener?.onVisibilityChanged(true)
        hideSoftInput(activity, editText)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            UiHelper.dpToPx(activity, 256f)
        )
        params.gravity = Gravity.BOTTOM
        contentView.addView(container, params)
        shown = true
        YoYo.with(Techniques.SlideInUp).duration(300L).playOn(container)
        // The shrink runs while the 300 ms slide-in is still playing.
        handler.postDelayed(shrinkRunnable, 200)
    }

    interface SureClickListener {
        /**
         * Returning true keeps the panel open after the done button; false or no listener hides
         * it.
         */
        fun onConfirm(plateEditText: EditText): Boolean
    }


    // 通过反射设置获取焦点时是否弹出系统软键盘
    private fun setSoftInputOnFocus(focus: Boolean) {
        try {
            // Looks up the public setShowSoftInputOnFocus(boolean) by reflection; the three caught
            // exceptions are only printed, which leaves the focus behaviour unchanged.
            val method = editText.javaClass.getMethod(
                "setShowSoftInputOnFocus",
                Boolean::class.javaPrimitiveType
            )
            method.isAccessible = true
            method.invoke(editText, focus)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
    }

    fun setSureClickListener(sureClicklistener: SureClickListener) {
        this.sureClickListener = sureClicklistener
    }


    fun hidePanel() {
        // shown turns false at once; the view is removed 300 ms later unless showPanel runs
        // first.
        if (shown && container.parent != null) {
            shown = false
            // Prevents a shrink that is still pending from shrinking the content again after
            // restoreContent when the panel is hidden within 200 ms of showing.
            handler.removeCallbacks(shrinkRunnable)
            visibilityListener?.onVisibilityChanged(false)
            restoreContent(activity)
            YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(container)
            handler.postDelayed(removeRunnable, 300)
        }
    }

    //缩小内容区域的高度, 为底部的车牌键盘腾出空间
    private fun shrinkContent(context: Context) {
        val visibleHeight = getVisibleHeight(context)
        val kbHeight = UiHelper.dpToPx(context, 256f)
        // For example, a 1920 px visible frame with 256 dp at density 3 (768 px) gives 1152 px.
        val newVisibleHeight = visibleHeight - kbHeight
        this.contentLayoutParams.height = newVisibleHeight
        this.contentChild.requestLayout()
    }

    private fun restoreContent(context: Context) {
        // Restores the content child's original height from its layout params.
        this.contentLayoutParams.height = originalContentHeight
        this.contentChild.requestLayout()
    }

    private fun getVisibleHeight(context: Context): Int {
        val r = Rect()
        // Fills r with the window area not covered by system decorations, so its height is what
        // the content can use.
        contentChild.getWindowVisibleDisplayFrame(r)
        return r.height()
    }

    private fun hideSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setupCityKeyboard() {
        cityKeyboardView.keyboard = cityKeyboard
        cityKeyboardView.isEnabled = true
        cityKeyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
                // Turns off the key preview popup for the mode-change and delete keys.
                cityKeyboardView.isPreviewEnabled = primaryCode != Keyboard.KEYCODE_MODE_CHANGE && primaryCode != Keyboard.KEYCODE_DELETE
            }

            override fun onRelease(primaryCode: Int) {

            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = editText.text
                // Text goes in at selectionStart; with a selection, it is inserted before the
                // selection without replacing it.
                var start = editText.selectionStart
                when (primaryCode) {
                    Keyboard.KEYCODE_MODE_CHANGE -> {
                        showAbcKeyboard()
                    }
                    Keyboard.KEYCODE_DELETE -> {
                        if (editable != null && editable.isNotEmpty()) {
                            // Removes the one character before the cursor; at position 0 nothing
                            // is deleted.
                            if (start > 0) {
                                editable.delete(start - 1, start)
                            }
                        }
                    }
                    // 粘贴
                    -10 -> {
                        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = clipboard.primaryClip
                        if (clip != null && clip.itemCount > 0) {
                            // Inserts the first clip item, coerced to text, at the cursor;
                            // editable!! throws if the field has no text object.
                            editable!!.insert(start, clip.getItemAt(0).coerceToText(activity))
                        }
                    }
                    in 101..137 -> {
                        // Maps the range to array indices 0..36.
                        editable!!.insert(start, provinces[primaryCode - 101])
                    }
                }
            }

            override fun onText(text: CharSequence) {
            }

            override fun swipeLeft() {
            }

            override fun swipeRight() {
            }

            override fun swipeDown() {
            }

            override fun swipeUp() {
            }
        })
        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    private fun setupAbcKeyboard() {
        abcKeyboardView.keyboard = abcKeyboard
        abcKeyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun onPress(primaryCode: Int) {
                // Turns off the preview for I, O, delete and mode change.
                abcKeyboardView.isPreviewEnabled =
                        primaryCode != 'I'.toInt()
                                && primaryCode != 'O'.toInt()
                                && primaryCode != Keyboard.KEYCODE_DELETE
                                && primaryCode != Keyboard.KEYCODE_MODE_CHANGE
            }

            override fun onRelease(primaryCode: Int) {
            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = editText.text
                val start = editText.selectionStart
                when (primaryCode) {
                    Keyboard.KEYCODE_MODE_CHANGE -> {
                        showCityKeyboard()
                    }
                    Keyboard.KEYCODE_DELETE -> {
                        if (editable != null && editable.isNotEmpty()) {
                            if (start > 0) {
                                editable.delete(start - 1, start)
                            }
                        }
                    }
                    'I'.toInt(), 'O'.toInt() -> {

                    }
                    // 粘贴
                    -10 -> {
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = clipboard.primaryClip
                        if (clip != null && clip.itemCount > 0) {
                            editable!!.insert(start, clip.getItemAt(0).coerceToText(activity))
                        }
                    }
                    else -> {
                        // Any other code is inserted as its character; for example, 65 inserts
                        // "A".
                        editable!!.insert(start, Character.toString(primaryCode.toChar()))
                    }
                }
            }

            override fun onText(text: CharSequence) {
            }

            override fun swipeLeft() {
            }

            override fun swipeRight() {
            }

            override fun swipeDown() {
            }

            override fun swipeUp() {
            }
        })
        val disabledKeys = mutableListOf<Keyboard.Key>()
        abcKeyboard.keys.forEach {
            if (it.codes[0] == 'I'.toInt()
                    || it.codes[0] == 'O'.toInt()) {
                disabledKeys += it
            }
        }
        disabledKeys.forEach {
            it.onPressed()
        }
        // setupCityKeyboard already added this listener, so removing it first leaves a single
        // registration.
        contentChild.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    fun setVisibilityListener(listener: VisibilityListener) {
        // Told true in showPanel before the container is added, and false in hidePanel before the
        // slide-out.
        this.visibilityListener = listener
    }

}
