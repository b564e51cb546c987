/*
 * Picks the screen a splash page opens next, from the host activity's "from" and "router" extras
 * plus the given url. For from "resumeApp" it takes the first match in this order: a route-form
 * router extra, an http-prefixed url in the ad web view, a route-form url, then any other
 * non-empty url sent out as ACTION_VIEW. Any other from forwards the fragment, url and router
 * extras to NaviActivity.
 */
package com.ralrevel.toc.module.splash

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.privetor.activity.NaviActivity
import com.privetor.activity.webview.AdWebviewActivity
import com.ralrevel.toc.module.temp.RouterLoginChecker
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.Router
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.StringUtils
import org.jetbrains.anko.startActivity

/**
 * 开屏页点击跳转路由
 */
class SplashRouter(val url: String?, val activity: Activity) : Runnable {
	override fun run() {
		activity.apply {
			val intent = intent
			val from = intent.getStringExtra("from")
			val routerString = intent.getStringExtra("router")
			try {
				if ("resumeApp" == from) {
					if (Router.isRouteUrl(routerString)) {
						RouteBuilder.create(activity).url(routerString).routeWithLogin(RouterLoginChecker.needsLogin(routerString))
					} else if (url?.startsWith("http") == true) {
						startActivity<AdWebviewActivity>("url" to url)
					} else if (url != null && Router.isRouteUrl(url)) {
						RouteBuilder.create(activity).url(url).routeWithLogin(RouterLoginChecker.needsLogin(url))
					} else if (StringUtils.isNotEmpty(url)) {
						try {
							val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							activity.startActivity(intent)
						} catch (ignored: ActivityNotFoundException) {
						}
					}
				} else {
					val intent = Intent(this, NaviActivity::class.java)
					val fragment = activity.intent.getStringExtra("fragment")
					if (StringUtils.isNotEmpty(fragment)) {
						intent.putExtra("fragment", fragment)
					}
					if (StringUtils.isNotEmpty(url)) {
						intent.putExtra("newADSwitchUri", url)
					}
					if (StringUtils.isNotEmpty(routerString)) {
						intent.putExtra("router", routerString)
					}
					startActivity(intent)
				}
			} finally {
				// Runs after every branch and after exceptions, so the host activity always
				// closes.
				finish()
			}
		}
	}
}
