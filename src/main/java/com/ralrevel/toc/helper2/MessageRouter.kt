/*
 * Handles push codes: "-1" while the app has a device id logs the user out, shows the
 * Base64-encoded message as a toast and starts login. Either login outcome opens NaviActivity on
 * HomeFragment. Any other code, or "-1" with no device id, is ignored.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.privetor.activity.NaviActivity
import com.privetor.util.CommonUtils
import com.privetor.util.ToastUtils
import com.ralrevel.toc.application.Car300App
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import kotlin.text.Charsets

object MessageRouter {
    @JvmStatic
    fun handlePush(code: String?, msg: String?) {
        val app = Car300App.instance
        when {
            "-1" == code && app.hasDeviceId() -> {
                LoginManager.logout(app)
                if (CommonUtils.isNotEmpty(msg)) {
                    // The toast is posted to the main looper, so it is shown there whatever thread
                    // handlePush runs on.
                    Handler(Looper.getMainLooper())
                        .post {
                            try {
                                ToastUtils.showShortToast(
                                    app,
                                    String(
                                        Base64.decode(msg, Base64.DEFAULT),
                                        Charsets.UTF_8
                                    )
                                )
                            } catch (e: IllegalArgumentException) {
                                // A message that is not valid Base64 only skips the toast; logout
                                // and login still go ahead.
                                e.printStackTrace()
                            }
                        }
                }
                LoginManager.startLogin(app,
                    object : ReportableEvent() {
                        override fun run() {
                            startNaviActivity(app)
                        }

                        override fun onCompleted() {
                            startNaviActivity(app)
                        }
                    }
                )
            }
        }
    }

    private fun startNaviActivity(context: Context) {
        // newTask is needed because an application context has no activity task to start into.
        context.startActivity(context.intentFor<NaviActivity>("showFragment" to "HomeFragment").newTask())
    }

}
