/*
 * Replaces the system soft keyboard for one EditText with an in-app keyboard panel that slides up
 * from the bottom of the activity's content frame. The constructor turns off system soft input on
 * focus, wires key handling, and shows or hides the panel on click, focus change and the back key.
 * show() attaches the panel, animates it in, and after 200 ms shrinks the content child so the 256
 * dp panel fits below it. hide() restores the original height, animates out, and detaches the
 * panel after 300 ms. The shown flag and two cancellable runnables on one Handler keep quick
 * show/hide sequences consistent.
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
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.privetor.activity.R
import com.privetor.util.UiHelper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class EngineKeyboardPanel(private val activity: Activity, private val editText: EditText) {
    private val keyboardContainer: ViewGroup
    /**
     * Guards show() and hide() so repeated calls in the same state do nothing.
     */
    private var shown: Boolean = false
    private val contentView: FrameLayout
    private val contentChild: View
    /**
     * When true, getVisibleHeight adds the status bar height back, because the content extends
     * under a transparent status bar.
     */
    private val hasStatusBar: Boolean
    private val contentLayoutParams: FrameLayout.LayoutParams
    /**
     * Captured once from the layout params, so it may be a layout constant such as MATCH_PARENT
     * rather than a pixel count.
     */
    private val originalContentHeight: Int
    var visibilityListener: VisibilityListener? = null
    var sureClickListener: SureClickListener? = null
    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so the panel must
     * be created on a thread that has one.
     */
    private val resizeHandler = Handler()
    /**
     * Kept as a field so hide() can cancel a resize that is still pending.
     */
    private val resizeForShowRunnable = Runnable { resizeForShow(activity) }

    interface SureClickListener {
        /**
         * Returning true keeps the panel open; returning false, or having no listener, lets the
         * done button hide it.
         */
        fun onSureClick(editText: EditText): Boolean
    }

    companion object {
        // Key code of the paste key on the engine keyboard
        private const val KEYCODE_PASTE = -10
    }

    init {
        hasStatusBar = UiHelper.isStatusBarTransparent(activity)
        // Inflated without a parent; it is attached to the content frame only while shown.
        keyboardContainer = LayoutInflater.from(activity).inflate(R.layout.layout_engine_keyboard, null) as ViewGroup
        keyboardContainer.findViewById<View>(R.id.tv_kb_done).setOnClickListener {
            if (sureClickListener?.onSureClick(editText) == true) {
                return@setOnClickListener
            }
            hide()
        }
        setSoftKeyboardEnabled(false)
        editText.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && shown) {
                hide()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        editText.setOnClickListener { show() }

        val keyboard = Keyboard(activity, R.xml.engine_keyboard)

        val keyboardView = keyboardContainer.findViewById<View>(R.id.keyboard_view) as KeyboardView
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        keyboardView.setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
            override fun swipeLeft() {

            }

            override fun swipeRight() {

            }

            override fun swipeDown() {

            }

            override fun swipeUp() {

            }

            override fun onPress(primaryCode: Int) {
                // Key previews are suppressed for paste and delete and enabled for every other
                // key.
                keyboardView.isPreviewEnabled = primaryCode != KEYCODE_PASTE && primaryCode != Keyboard.KEYCODE_DELETE
            }

            override fun onRelease(primaryCode: Int) {

            }

            override fun onKey(primaryCode: Int, keyCodes: IntArray) {
                val editable = editText.text
                val start = editText.selectionStart
                when (primaryCode) {
                    Keyboard.KEYCODE_DELETE -> {
                        if (editable != null && editable.isNotEmpty()) {
                            // Deletes the character just before the cursor; for example, with the
                            // cursor at 3, index 2 is removed. At position 0 nothing happens.
                            if (start > 0) {
                                editable.delete(start - 1, start)
                            }
                        }
                    }
                    KEYCODE_PASTE -> {
                        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val primaryClipDescription = clipboardManager.primaryClip
                        if (primaryClipDescription != null && primaryClipDescription.itemCount > 0) {
                            // Only the first clip item is used; coerceToText turns a non-text item
                            // such as a URI into text.
                            val clipText = primaryClipDescription.getItemAt(0).coerceToText(activity)
                            editable.insert(start, clipText)
                        }
                    }
                    else -> editable.insert(start, primaryCode.toChar().toString())
                }
            }

            override fun onText(text: CharSequence) {

            }
        })

        contentView = activity.findViewById<View>(android.R.id.content) as FrameLayout
        // Takes the activity's root layout, so setContentView must already have run, or this child
        // is null.
        contentChild = contentView.getChildAt(0)

        contentChild.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            newFocus ?: return@addOnGlobalFocusChangeListener
            if (newFocus == editText) {
                if (!shown) {
                    show()
                }
            } else {
                if (shown) {
                    hide()
                }
            }
        }
        // The cast holds because the child's parent, android.R.id.content, is a FrameLayout.
        contentLayoutParams = contentChild.layoutParams as FrameLayout.LayoutParams
        originalContentHeight = contentLayoutParams.height
    }

    /**
     * Kept as a field so show() can cancel a removal still pending from hide().
     */
    private val removeRunnable = Runnable { contentView.removeView(keyboardContainer) }

    fun show() {
        if (shown)
            return
        resizeHandler.removeCallbacks(removeRunnable)
        // Detaches a panel left attached by a recent hide(); adding a view that already has a
        // parent throws IllegalStateException.
        contentView.removeView(keyboardContainer)
        visibilityListener?.onVisibilityChanged(true)
        hideSoftInput(activity, editText)
        // The 256 dp panel height must match the amount subtracted in resizeForShow.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(activity, 256f))
        lp.gravity = Gravity.BOTTOM
        contentView.addView(keyboardContainer, lp)
        shown = true
        YoYo.with(Techniques.SlideInUp).duration(300).playOn(keyboardContainer)
        // The content is resized partway through the 300 ms slide-in.
        resizeHandler.postDelayed(resizeForShowRunnable, 200)
    }

    fun hide() {
        if (!shown)
            return
        shown = false
        visibilityListener?.onVisibilityChanged(false)
        // Cancelling here stops a pending shrink from running after the height has been restored.
        resizeHandler.removeCallbacks(resizeForShowRunnable)
        resizeForHide(activity)
        YoYo.with(Techniques.SlideOutDown).duration(300).playOn(keyboardContainer)
        // shown turns false at once; the view is removed after the 300 ms slide-out unless show()
        // runs first.
        resizeHandler.postDelayed(removeRunnable, 300)
    }

    // Stops the system soft keyboard from popping up when the EditText gains focus
    private fun setSoftKeyboardEnabled(enable: Boolean) {
        try {
            val cls = editText.javaClass
            val setSoftInputShownOnFocus: Method
            // getMethod finds only public methods; if lookup or invocation fails, the stack trace
            // is printed and the system keyboard setting stays unchanged.
            setSoftInputShownOnFocus = cls.getMethod(
                "setShowSoftInputOnFocus",
                Boolean::class.javaPrimitiveType
            )
            setSoftInputShownOnFocus.isAccessible = true
            setSoftInputShownOnFocus.invoke(editText, enable)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
    }

    private fun resizeForShow(context: Context) {
        val visibleHeight = getVisibleHeight(context)
        // For example, if the visible height is 1800 px and dpToPx(256) returns 768 px, the
        // content child becomes 1032 px tall.
        contentLayoutParams.height = visibleHeight - UiHelper.dpToPx(context, 256f)
        // The new height in the layout params takes effect only after a layout pass is requested.
        contentChild.requestLayout()
    }

    private fun resizeForHide(context: Context) {
        // Restores the content child's original height from its layout params.
        contentLayoutParams.height = originalContentHeight
        contentChild.requestLayout()
    }

    private fun getVisibleHeight(context: Context): Int {
        val outRect = Rect()
        contentChild.getWindowVisibleDisplayFrame(outRect)
        // For example, a 1800 px visible frame with a 72 px transparent status bar gives 1872 px.
        return outRect.height() + if (hasStatusBar) UiHelper.getStatusBarHeightFromContext(context) else 0
    }

    private fun hideSoftInput(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides any system keyboard open for this view's window, so it does not appear alongside
        // the panel.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
