/*
 * Takes dealer-scheme links and hands them on as a "router" extra: to NaviActivity when
 * ActivityStack holds one, otherwise to SplashActivity, then finishes itself. With no data or
 * another scheme it starts nothing and stays open.
 */
package com.ralrevel.toc.module.temp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.privetor.activity.NaviActivity
import com.privetor.util.ActivityStack
import com.ralrevel.toc.module.splash.SplashActivity
import com.ralrevel.toc.util.StringUtils
import org.jetbrains.anko.startActivity

/**
 * 临时Activity，将dealer协议的链接进行路由分发
 */
class TempActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeDealerIntent()
    }
    /**
     * 去掉 dealer:// 前缀后作为路由：首页已打开则交给首页，否则交给开屏页
     */
    private fun routeDealerIntent() {
        intent.data?.apply {
            if ("dealer" != scheme) {
                return
            }
            val dataString = intent.dataString
            val routerString = if (StringUtils.isNotEmpty(dataString)) dataString!!.replace(scheme + "://", "", false)
            else authority + path
            var naviActivity: NaviActivity? = null
            ActivityStack.getActivities().forEach { activity ->
                if (activity::class.java == NaviActivity::class.java) {
                    naviActivity = activity as NaviActivity
                }
            }
            if (naviActivity != null) {
                startActivity<NaviActivity>("router" to routerString)
            } else {
                startActivity<SplashActivity>("router" to routerString)
            }
            finish()
            return
        }
    }
}
