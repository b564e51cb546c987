package com.ralrevel.toc.module.vin

import android.util.Log
import com.privetor.net.HttpHelper
import com.google.a.o

class VinRecordCallback : HttpHelper.ResultCallback<o?>() {
    /**
     * The result is only logged; nothing else reads it here.
     */
    override fun onSuccess(t: o?) {
        Log.i("VIN record", "onSuccess: $t")
    }
}
