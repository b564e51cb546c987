/*
 * Shows or hides a clear icon as its text changes: any non-empty text calls show on the icon, and
 * empty text calls hide.
 */
package com.ralrevel.toc.module.integral

import android.os.Handler
import android.text.Editable
import android.widget.ImageView
import com.privetor.component.DebounceTextWatcher
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show

internal class AddressTextWatcher(private val iv_name_cha: ImageView, handler: Handler?) : DebounceTextWatcher(handler) {

    override fun afterTextChanged(s: Editable?) {
        // A null Editable throws at this line.
        val length = s!!.length
        when {
            length > 0 -> iv_name_cha.show()
            s.isEmpty() -> iv_name_cha.hide()
        }
    }
}
