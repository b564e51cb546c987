package com.ralrevel.toc.application.startup

import android.app.Activity
import android.content.Context
import com.privetor.data.DataLoader

/**
 * 启动时注册设备（注册成功后 DataLoader 记住结果，不再重复请求）
 */
object DeviceRegistrar {

    @JvmStatic
    fun registerDevice(context: Context) {
        val callBack: DataLoader.RegisterCallBack? = null
        // The activity is only the request tag; the application has none.
        DataLoader.getInstance(context).registerDevice(context as? Activity, callBack)
    }
}
