/*
 * Shows a login prompt as a dialog pinned near the top of the host window, without dimming or
 * taking focus, so input outside it reaches the activity behind. onResume sizes it once and places
 * it just above the activity's rootBar view, using `first` so later resumes keep that placement.
 * One tap area sets NaviActivity.loginFlag and closes the dialog. The other records an analytics
 * event and starts LoginManager, closing the dialog only when the login callback fires.
 */
package com.ralrevel.toc.module.dialog

import com.privetor.util.UiHelper

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.helper2.LoginCallback
import com.ralrevel.toc.helper2.LoginManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class LoginDialogFragment : BaseDialogFragment() {
    /**
     * Stays true until the first onResume has sized and placed the window.
     */
    private var first = true
    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configureWindow()
        dialog!!.run {
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window!!.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window!!.attributes.gravity = Gravity.TOP
        }
        return inflater.inflate(R.layout.dialog_login_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.rl_cha).onClick {
            NaviActivity.loginFlag = true
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_login).onClick {
            AnalyticsTracker.reportKeyValueEvent("点击首页登录引导框", "操作", "点击首页登录引导框")
            // The dialog stays open until onLogin is called.
            LoginManager.startLogin(activity, object : LoginCallback() {
                override fun onLogin() {
                    dismiss()
                }
            }, "首页登录引导框")
        }
    }

    public override fun onResume() {
        super.onResume()
        // Size and place the dialog just above the root bar, once
        if (first) {
            dialog!!.window!!.run {
                // Width is the display width minus 30 px, so 1080 px gives 1050; height is 62dp.
                setLayout(UiHelper.getDisplayMetrics(activity).widthPixels - 30, requireActivity().dip(62))
                val view = activity!!.window.decorView.findViewById<View>(R.id.rootBar)
                val location = IntArray(2)
                view.getLocationInWindow(location)
                // With TOP gravity, y counts from the top. For a rootBar at 2000 px on a density-3
                // screen, y = 2000 − 228 = 1772, so the 186 px dialog ends 14dp above the bar.
                attributes.y = location[1] - requireActivity().dip(76)
                // Assigning attributes back is what applies the changed y to the window.
                attributes = attributes
                first = false
            }
        }
    }
}
