package com.ralrevel.toc.module.car_deatil

import android.graphics.BitmapFactory
import c.g_2
import c.n
import com.privetor.util.ImageUtil

internal class BitmapOptionsSubscriber<T> constructor(private val path: String) : g_2.a_2<BitmapFactory.Options> {

    override fun call(t1: n<in BitmapFactory.Options>) {
        try {
            // Any exception from reading the options is delivered through onError instead of being
            // thrown.
            val options = ImageUtil.onlyBitmapOptions(path)
            t1.onNext(options)
        } catch (e: Exception) {
            t1.onError(e)
        }
    }

}
