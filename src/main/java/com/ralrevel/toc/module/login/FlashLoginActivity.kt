/*
 * Runs a one-key phone-number login through the ShanYan SDK and falls back to the regular
 * LoginActivity. Control goes onCreate → initOneKeySdk → initOneKeyLogin (SDK init, then number
 * pre-fetch) → requestPhoneStatePermission → runOneKeyLoginFlow → loginWithToken, and every
 * failure branch ends in navigateToLogin. The SDK singleton and the authEnabled flag live in the
 * companion, so initialisation done by one caller is reused by later ones. onDestroy detaches the
 * UI config and listeners from that shared manager.
 */
package com.ralrevel.toc.module.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.privetor.activity.LoginActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.login.LoginWithTokenBean
import com.privetor.net.HttpHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.home.v2.module.loadHomeCity
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.getJsonString
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.textColor

/**
 * Every finish() on this screen goes through the override below and logs the user out. Only
 * navigateToLogin and a successful token login avoid it.
 */
class FlashLoginActivity : FragmentActivity() {

    /**
     * State here is shared by every caller, and initOneKeyLogin needs only a Context, so it can
     * run before this screen is opened.
     */
    companion object {
        private const val TAG = "FlashAuth_300"
        private val manager: OneKeyLoginManager by lazy(LazyThreadSafetyMode.NONE) { OneKeyLoginManager.getInstance() }
        /**
         * Set only after init code 1022 and never reset here. Once true, initOneKeyLogin skips the
         * SDK and calls onSuccess at once.
         */
        private var authEnabled = false

        /**
         * Returns without running either callback when the online config disables default login or
         * the user is already logged in. In that case this screen keeps its spinner until tapped.
         * Both callbacks are nullable and default to null.
         */
        fun initOneKeyLogin(
                context: Context,
                onSuccess: (() -> Unit)? = null,
                onFailure: (() -> Unit)? = null
        ) {
            if (!DataLoader.getOnlineInfo().isDefaultLogin()) {
                Log.i(TAG, "未启用一键登陆")
                return
            }
            if (LoginManager.isLoggedIn()) {
                Log.i(TAG, "已登录")
                return
            }
            if (authEnabled) {
                onSuccess?.invoke()
                return
            }
            manager.setDebug(false)
            manager.init(context.applicationContext, "YOUR_SHANYAN_APP_ID", object : InitListener {
                override fun getInitStatus(code: Int, result: String) {
                    Log.i(TAG, "初始化, code: $code, result: $result")
                    // Any other code leaves authEnabled false, so the next call retries init.
                    if (code == 1022) {
                        authEnabled = true
                        manager.getPhoneInfo(object : GetPhoneInfoListener {
                            override fun getPhoneInfoStatus(code: Int, result: String) {
                                Log.i(TAG, "预取号: code: $code, result: $result")
                                // Runs whatever code the pre-fetch returns, so a failed pre-fetch
                                // still moves on to the permission request and the auth page.
                                onSuccess?.invoke()
                            }
                        })
                    } else {
                        onFailure?.invoke()
                    }
                }
            })
        }
    }

    /**
     * Built on first use rather than at construction, because the builder needs this Activity as a
     * Context for views, colours and drawables.
     */
    private val themeConfig: ShanYanUIConfig by lazy(LazyThreadSafetyMode.NONE) { createLoginUi() }

    private fun createLoginUi(): ShanYanUIConfig {
        val logoConfigView = TextView(this)
        logoConfigView.text = "验证码登录"
        logoConfigView.textColor = ContextCompat.getColor(this, R.color.gray_666666)
        logoConfigView.textSize = 16f
        logoConfigView.gravity = Gravity.CENTER
        // The height matches the nav bar, and the rules pin the text to its right edge. dip
        // converts the 15 margin to pixels for this screen's density.
        val rp = RelativeLayout.LayoutParams(wrapContent, matchParent)
        rp.rightMargin = logoConfigView.context.dip(15)
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        logoConfigView.layoutParams = rp

        // Inflated without a parent, so its layout params are set by hand to centre it. The
        // spinner animation is started before the view is handed to the SDK.
        val loadingDialog = LayoutInflater.from(this).inflate(R.layout.load_dialog_content, null)
        val dialogRp = RelativeLayout.LayoutParams(wrapContent, wrapContent)
        dialogRp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        loadingDialog.layoutParams = dialogRp
        val loadingAnim = AnimationUtils.loadAnimation(loadingDialog.context, R.anim.assess_loading)
        loadingDialog.findViewById<View>(R.id.load_content_circle).startAnimation(loadingAnim)

        // The vertical offsets stack top to bottom: the logo at 130 with height 70 ends at 200,
        // then the number at 220, the slogan at 250, the button at 270 with height 44 ending at
        // 314, and the privacy line at 330. Changing one height may mean moving the offsets below
        // it. The privacy box starts unchecked. The custom text view is the only caller that
        // passes true to navigateToLogin.
        return ShanYanUIConfig.Builder().setNavColor(Color.WHITE).setNavText("欢迎登录")
                .setNavTextColor(ContextCompat.getColor(this, R.color.gray_333333)).setNavTextSize(18)
                .setNavReturnImgPath(ContextCompat.getDrawable(this, R.drawable.ic_post_close)).setNavReturnBtnWidth(20).setNavReturnBtnHeight(20).setNavReturnBtnOffsetX(15)
                .setLogoImgPath(ContextCompat.getDrawable(this, R.drawable.login_appicon)).setLogoWidth(70).setLogoHeight(70).setLogoOffsetY(130).setNumFieldOffsetY(220)
                .setNumberColor(ContextCompat.getColor(this, R.color.gray_333333)).setNumberSize(14)
                .setSloganTextColor(ContextCompat.getColor(this, R.color.gray_666666)).setSloganOffsetY(250)
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(ContextCompat.getDrawable(this, R.drawable.button_login_orange)).setLogBtnOffsetY(270).setLogBtnTextSize(16).setLogBtnHeight(44)
                .setAppPrivacyOne("隐私协议", DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy")
                .setAppPrivacyTwo("用户协议", DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement")
                .setAppPrivacyColor(ContextCompat.getColor(this, R.color.text3), ContextCompat.getColor(this, R.color.orange)).setPrivacyText("已阅读并同意以下协议", "", "", "", "")
                .setPrivacyOffsetY(330).setPrivacyOffsetGravityLeft(true).setPrivacyTextSize(11).setPrivacyState(false).setCheckBoxHidden(false).setCheckBoxMargin(0, 0, 10, 15)
                .setPrivacyCustomToastText("请勾选同意协议")
                .setUncheckedImgPath(ContextCompat.getDrawable(this, R.drawable.icon_login_select_default))
                .setCheckedImgPath(ContextCompat.getDrawable(this, R.drawable.icon_login_selected))
                .setLoadingView(loadingDialog).setLightColor(true).addCustomView(logoConfigView, true, true, ShanYanCustomInterface { _, _ ->
                    navigateToLogin(true)
                }).build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the loading layout as this screen's content, so a spinner shows while the SDK
        // initialises.
        setContentView(R.layout.load_dialog_content)
        val loadingAnim = AnimationUtils.loadAnimation(this, R.anim.assess_loading)
        findViewById<ImageView>(R.id.load_content_circle).startAnimation(loadingAnim)
        // This tap goes through the finish override, so it logs the user out.
        findViewById<RelativeLayout>(R.id.toast_layout_root).setOnClickListener { finish() }
        initOneKeySdk()
    }

    private fun initOneKeySdk() {
        // Registered on the shared manager; onDestroy unregisters it.
        manager.setOnClickPrivacyListener(OnClickPrivacyListener { code, result, operator ->
            Log.i(TAG, "OnPrivacyClick: code: $code, result: $result, operator: $operator")
        })
        // The permission is requested only from the success callback. An init failure goes
        // straight to the regular login screen with hasRight false.
        initOneKeyLogin(
                this,
                { requestPhoneStatePermission() },
                { navigateToLogin(false) }
        )
    }

    private fun requestPhoneStatePermission() {
        // Only the granted path opens the auth page.
        com.branerio.permission.PermissionRequest.with(this, Manifest.permission.READ_PHONE_STATE)
                .request(object : com.branerio.permission.PermissionCallback {
                    override fun permit() {
                        runOneKeyLoginFlow()
                    }
                }, object : com.branerio.permission.DenyListener {
                    override fun deny(deniedPermissions: MutableList<String>?) {
                        navigateToLogin(false)
                    }
                })
    }

    /**
     * hasRight reaches LoginActivity as an extra. The zero transitions swap screens without
     * animation.
     */
    private fun navigateToLogin(hasRight: Boolean) {
        startActivity(
                Intent(this, LoginActivity::class.java).putExtra("hasRight", hasRight)
        )
        overridePendingTransition(0, 0)
        super.finish()
    }

    private fun runOneKeyLoginFlow() {
        // The config must be set before openLoginAuth so the auth page uses it.
        manager.setAuthThemeConfig(themeConfig)
        manager.openLoginAuth(true, object : OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, result: String) {
                Log.i(TAG, "openLoginAuth: code: $code, result: $result")
                // Any code other than 1000 leaves at once. On 1000 the page stays open and the
                // outcome arrives through the OneKeyLoginListener.
                if (code != 1000) navigateToLogin(false)
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String) {
                Log.i(TAG, "finishLoginAuth: code: $code")
                when (code) {
                    // 1011 goes through the finish override and logs out. 1000 passes the JSON
                    // result on to loginWithToken. Every other code falls back to LoginActivity.
                    1011 -> finish()
                    1000 -> loginWithToken(result)
                    else -> navigateToLogin(false)
                }
            }
        })
    }

    private fun loginWithToken(jsonToken: String) {
        // The city and province ids from loadHomeCity are sent along with the token. If the result
        // has no token field, the token parameter is sent as an empty string.
        val cityInfo = loadHomeCity()
        HttpHelper.newRequest(this).addParam("token", jsonToken.getJsonString("token") ?: "")
                .addParam("city_id", cityInfo.id.toString())
                .addParam("prov_id", cityInfo.provinceId.toString())
                .addParam("type", "4")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/user/loginByToken")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<LoginWithTokenBean>>(){
                    override fun onSuccess(result: JsonObjectInfo<LoginWithTokenBean>?) {
                        handleLoginResponse(result)
                    }

                    override fun onFailed(message: String?) {
                        Toast.makeText(
                                this@FlashLoginActivity,
                                message ?: "登陆失败，请使用验证码登录",
                                Toast.LENGTH_SHORT
                        ).show()
                        navigateToLogin(false)
                    }

                    private fun handleLoginResponse(response: JsonObjectInfo<LoginWithTokenBean>?) {
                        // A non-success response is routed through onFailed. That shows the server
                        // message, or the fallback text when it is null, and then opens
                        // LoginActivity.
                        if (!HttpHelper.isSuccess(response)) {
                            onFailed(response?.msg)
                            return
                        }
                        // Reached only after isSuccess accepted the response, and the !! relies on
                        // that.
                        val user = response!!.data
                        with(user) {
                            LoginManager.saveUserInfo(
                                    this@FlashLoginActivity,
                                    user_id, zhuge_id, user_mobile, common_id
                            )
                        }
                        val message = response.msg
                        Toast.makeText(
                                this@FlashLoginActivity,
                                message,
                                Toast.LENGTH_SHORT
                        ).show()
                        // RESULT_OK reports success to the caller. super.finish skips the
                        // override, whose logout would undo the user info saved just above.
                        setResult(Activity.RESULT_OK, Intent())
                        super@FlashLoginActivity.finish()
                    }
                })
    }

    /**
     * Reached from the root tap in onCreate and from login code 1011. The logout runs before the
     * Activity closes.
     */
    override fun finish() {
        LoginManager.logout(this)
        super.finish()
    }

    override fun onDestroy() {
        // The manager is a process-wide singleton, while the config holds views built with this
        // Activity. Each reference is cleared so the manager no longer points at this Activity.
        manager.setAuthThemeConfig(null as ShanYanUIConfig?)
        // Clear the UI config's internal "aC" field through reflection
        try {
            val field = themeConfig.javaClass.getDeclaredField("aC")
            field.isAccessible = true
            field.set(themeConfig, null)
        } catch (e: Exception) {
            // Failures are only printed, so the remaining cleanup still runs.
            e.printStackTrace()
        }
        themeConfig.customViews?.clear()
        // Closes the SDK auth page if it is still open, then clears the listeners set on the
        // shared manager, including those passed to init and openLoginAuth.
        manager.finishAuthActivity()
        manager.removeAllListener()
        manager.unregisterOnClickPrivacyListener()
        super.onDestroy()
    }
}
