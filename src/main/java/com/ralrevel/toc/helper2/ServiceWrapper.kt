package com.ralrevel.toc.helper2

import android.util.Log

/**
 * 系统服务的统一出口：BaseApplication.getSystemService 的每个结果都经过这里
 */
object ServiceWrapper {

    @JvmStatic
    fun wrap(service: Any?): Any? {
        // A missing service is logged here so the caller's later null check is traceable.
        if (service == null) {
            Log.w("ServiceWrapper", "system service not available")
        }
        return service
    }
}
