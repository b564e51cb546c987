/*
 * Dialog button handler that finishes the activity only when continuePay is true; otherwise the
 * click does nothing.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.view.View

internal class CancelClickListener(
        private val continuePay: Boolean,
        private val activity: Activity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (continuePay) {
            activity.finish()
        }
    }
}
