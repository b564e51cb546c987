/*
 * Long-click listener that copies the given VIN to the clipboard as plain text labelled "text" and
 * shows a short toast.
 */
package com.ralrevel.toc.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.privetor.util.ToastUtils

class VinCopyListener(private var vin: String) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        v!!.context
            .getSystemService(Context.CLIPBOARD_SERVICE)
            .apply {
                (this as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", vin))
            }
        ToastUtils.showShortToast(v.context, "车架号已复制")
        // Returning true consumes the long press, so no click follows it.
        return true
    }

}
