package com.ralrevel.toc.module.scan

import android.content.Intent
import c.d.Func1
import com.dranotia.photoalbum.b_2

internal object ScanIntentToPaths : Func1<Intent, List<String>> {
    override fun call(intent: Intent): List<String> {
        // Converts the result Intent into the path list for the chain.
        return b_2.a(intent)
    }
}
