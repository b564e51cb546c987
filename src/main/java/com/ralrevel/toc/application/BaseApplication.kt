/*
 * Base Application that installs MultiDex as soon as the base context is attached, and passes
 * every system service it returns through ServiceWrapper.wrap.
 */
package com.ralrevel.toc.application

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.ralrevel.toc.helper2.ServiceWrapper

/**
 * 所有App使用的基类
 */
abstract class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun getSystemService(name: String): Any? {
        return ServiceWrapper.wrap(super.getSystemService(name))
    }
}
