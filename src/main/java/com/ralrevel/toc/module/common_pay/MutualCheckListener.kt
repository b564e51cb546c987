/*
 * On any check change of the box it is set on, a check clears firstBox, and an uncheck while
 * firstBox is also unchecked checks secondBox.
 */
package com.ralrevel.toc.module.common_pay

import android.widget.CheckBox
import android.widget.CompoundButton

class MutualCheckListener(private val firstBox: CheckBox, private val secondBox: CheckBox) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked && !firstBox.isChecked) {
            secondBox.isChecked = true
        }
        if (isChecked) {
            firstBox.isChecked = false
        }
    }
}
