/*
 * Dialog positive-button handler: with continuePay it only reports the business type and keeps the
 * activity open; otherwise it finishes the activity.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.view.View

internal class PayCancelClickListener(
        private val continuePay: Boolean,
        private val activity: Activity,
        private val businessType: String
): View.OnClickListener {

    override fun onClick(v: View?) {
        if (!continuePay) {
            activity.finish()
        } else {
            PayCancelHelper.reportBusinessType(businessType)
        }
    }
}
