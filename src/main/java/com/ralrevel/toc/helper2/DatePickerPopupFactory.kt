/*
 * Builds a full-width popup with a bottom animation that holds a wheel date picker. The caller
 * configures the picker through initDatePicker and receives the chosen Date and its formatted
 * string through sureClick. The window is returned without being shown, so the caller decides
 * where to display it.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.privetor.activity.R
import com.ralrevel.toc.component.CustomMaxDateWheelDatePicker
import java.util.Date
import org.jetbrains.anko.sdk25.coroutines.onClick

object DatePickerPopupFactory {
    fun createDatePickerPopup(
        context: Context,
        initDatePicker: (CustomMaxDateWheelDatePicker) -> Unit,
        sureClick: (Date, String) -> Unit,
    ): PopupWindow {
        val popDateSelect = LayoutInflater.from(context).inflate(R.layout.layout_pop_wheel_picker, null)

        // true makes it focusable. A background drawable is needed for outside touches to dismiss
        // on older Android versions.
        val window = PopupWindow(popDateSelect, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            animationStyle = R.style.pop_bottom_vertical
            setBackgroundDrawable(ColorDrawable())
        }
        val dateWheelPicker = popDateSelect.findViewById<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker)
        // Runs before the window is returned, so the picker is already configured by the time the
        // caller shows it.
        initDatePicker(dateWheelPicker)

        // The cancel and title ids come from com.branerio.imlib.R, while the picker and confirm
        // ids come from the app's own R. Cancel only dismisses and never calls sureClick.
        popDateSelect.findViewById<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            window.dismiss()
        }
        popDateSelect.findViewById<TextView>(com.branerio.imlib.R.id.tv_title).apply {
            text = "选择日期"
        }
        // Reads the selection at the moment of the tap, passes both the Date and its formatted
        // text, then closes the window.
        popDateSelect.findViewById<View>(R.id.tv_sure).onClick {
            sureClick(
                dateWheelPicker.getSelectedDate(),
                dateWheelPicker.formatSelectedDate()
            )
            window.dismiss()
        }

        return window
    }

}
