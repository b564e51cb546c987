/*
 * Shows a loading spinner and tries a one-tap carrier login through AuthnHelper, or opens
 * LoginActivity when the operator check, the network, the permission or the token result rules
 * that out. A token from the shared TokenListener is posted to util/user/loginByToken. On success
 * the app saves the user's mobile, id and zhuge id, sets a push tag and alias, posts a login event
 * and replays any pending push action. The isLoading flag makes the listener drop results while
 * quickLogin is the latest call. The overridden finish reports the outcome to the static
 * loginCallBack once, and fromNewIntent and isPre decide whether onRestart closes the page.
 */
package com.ralrevel.toc.module.login

import com.ralrevel.toc.helper2.isLogin
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.privetor.activity.LoginActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.ralrevel.toc.application.Car300App
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.login.LoginWithTokenBean
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.api.ApiClient
import com.privetor.util.AnalyticsTracker
import com.privetor.util.JsonUtils
import com.privetor.util.ScreenUtils2
import com.privetor.util.CommonUtils
import com.privetor.util.PushRouter
import com.ralrevel.toc.helper.LoginCallBack
import com.cmic.sso.sdk.auth.AuthnHelper
import com.cmic.sso.sdk.auth.TokenListener
import com.cmic.sso.sdk.utils.rglistener.CustomInterface
import com.cmic.sso.sdk.utils.rglistener.RegistListener
import com.umeng.message.PushAgent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class AutoLoginActivity : NoFragmentActivity() {

    //一键登录
    private var mAuthnHelper: AuthnHelper? = null
    /**
     * Kept so that onDestroy can remove the "umcsdk_title_switch_simple" entry this page added to
     * the shared listener.
     */
    private var registListener: RegistListener? = null
    /**
     * A single listener serves loginAuth, getTokenExp and the permission-denial path in
     * onRequestPermissionsResult.
     */
    private var mListener: TokenListener? = null
    /**
     * Push routing map from the "map" extra. It is forwarded to LoginActivity, or replayed after a
     * token login and then set to null so it runs only once.
     */
    private var mPushParam: HashMap<String, String>? = null
    private var eventValue: String? = null
    private var fromNewIntent = false
    /**
     * True while quickLogin is the latest request. The listener ignores every result in that
     * state, errors included.
     */
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.load_dialog_content)
        val hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.assess_loading)
        findViewById<ImageView>(R.id.load_content_circle).startAnimation(hyperspaceJumpAnimation)
        // Tapping anywhere closes the page, and finish then reports cancel unless the user is
        // already logged in.
        findViewById<RelativeLayout>(R.id.toast_layout_root).onClick { finish() }
        eventValue = intent.getStringExtra("eventValue")
        // The cast yields null when the intent has no "map" extra.
        mPushParam = intent.getSerializableExtra("map") as HashMap<String, String>?
        if (ScreenUtils2.getOperator(this) != "46001" && CommonUtils.isNetworkAvailable(this)) {
            mAuthnHelper = AuthnHelper.getInstance(this)
            mAuthnHelper!!.setOverTime(3000)

            mListener = object : TokenListener {
                override fun onGetTokenComplete(jObj: JSONObject?) {
                    if (isLoading) {
                        return
                    }
                    if (jObj != null) {
                        // Any resultCode other than "103000" counts as an error. "102121" only
                        // closes the page, and any other code, such as the built "200005", opens
                        // LoginActivity.
                        if (jObj.has("resultCode")
                            && "103000" != jObj.optString("resultCode")
                        ) {
                            when (jObj.optString("resultCode")) {
                                "102121" -> {
                                    finish()
                                    return
                                }
                            }
                            goToLogin(false)
                        } else if (jObj.has("token")) {
                            val token = jObj.optString("token")
                            loginWithToken(token)
                        }
                    }
                }
            }
            // 第三方将预取号的监听器初始化
            getToken()

            registListener = RegistListener.getInstance()
            // The handler for the auth page's switch-to-code-login entry tracks the click and
            // opens LoginActivity with hasRight true.
            registListener!!.add("umcsdk_title_switch_simple", object : CustomInterface {
                override fun onClick(context: Context?) {
                    AnalyticsTracker.reportKeyValueEvent("登录页点验证码登录", "来源", "一键登录页面")
                    goToLogin(true)
                }
            })
        } else {
            goToLogin(false)
        }
    }

    /**
     * This page is not finished here. It stays beneath LoginActivity, and onRestart decides its
     * fate on return.
     */
    private fun goToLogin(hasRight: Boolean) {
        if (mPushParam != null) {
            startActivity<LoginActivity>("phone" to intent.getStringExtra("phone"), "map" to mPushParam!!, "hasRight" to hasRight)
            return
        }
        startActivity<LoginActivity>("phone" to intent.getStringExtra("phone"), "hasRight" to hasRight)
    }

    private fun loginWithToken(token: String) {
        // Set before the request starts, so a restart while the request is in flight does not
        // close the page.
        fromNewIntent = true
        // getAttach is sent as city_id and getMain as prov_id, both taken from the initial city.
        val cityAndProvId = Data.getCityAndProvId(dataLoader.getInitCity())
        HttpHelper.newRequest(this)
                .param("token", token)
                .param("city_id", cityAndProvId.getAttach()).param("prov_id", cityAndProvId.getMain())
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("util/user/loginByToken")
                .request(object : HttpHelper.ResultCallback<JsonObjectInfo<LoginWithTokenBean>>() {
                    override fun onSuccess(response: JsonObjectInfo<LoginWithTokenBean>?) {
                        handleResult(response)
                    }

                    // Every outcome ends in finish, which then reports loginSuccess or cancel
                    // based on isLogin.
                    fun handleResult(info: JsonObjectInfo<LoginWithTokenBean>?) {
                        if (HttpHelper.isSuccess(info)) {

                            val data = info!!.data
                            val che3002Application = application as Car300App
                            che3002Application.onLogin()

                            val mPushAgent = PushAgent.getInstance(this@AutoLoginActivity)
                            // A tag failure is caught and printed so the rest of the login still
                            // runs. The tag is "tel" followed by the mobile.
                            try {
                                val memberTag = mPushAgent.tagManager
                                memberTag.addTags(TagAddCallback, "tel" + data.user_mobile)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dataLoader.save(this@AutoLoginActivity, "username", data.user_mobile)
                            PushAgent.getInstance(che3002Application)
                                    .addAlias(data.user_mobile, "DEFAULT", AliasAddCallback)
                            dataLoader.save(this@AutoLoginActivity, "userid", data.user_id)
                            dataLoader.save(this@AutoLoginActivity, "zhugeId", data.zhuge_id)
                            showMessage(info.msg)
                            val updateEvent = EventHolder.EventType.LOGIN_SUCCESSS
                            EventBus.getDefault().post(updateEvent)
                            // RESULT_OK is set before finish so that a caller waiting for a result
                            // sees the success.
                            setResult(Activity.RESULT_OK, Intent())

                            Car300App.instance.updateLoginState()
                            // The push action is replayed only for a non-empty map, then cleared
                            // so a later success cannot replay it.
                            if (mPushParam != null) {
                                if (!mPushParam!!.isEmpty()) {
                                    PushRouter.handleAction(applicationContext, mPushParam, true)
                                    mPushParam = null
                                }
                            }

                        } else {
                            showMessage(info!!.msg)
                        }
                        finish()
                    }

                    // After a request failure the error is shown and the page closes. finish
                    // reports cancel unless a login already exists.
                    override fun onFailed(error: String?) {
                        super.onFailed(error)
                        showMessage(error)
                        finish()
                    }

                })
    }

    /**
     * 未发起 token 登录且不是由 onNewIntent 唤起时，返回即关闭页面
     */
    override fun onRestart() {
        // Example: the user backs out of LoginActivity with fromNewIntent and isPre both false, so
        // the page closes. After onNewIntent has set isPre, one restart is skipped and the flag is
        // reset.
        super.onRestart()
        if (fromNewIntent) {
            return
        }
        if (!isPre) {
            finish()
        }
        isPre = false
    }

    /**
     * Set by onNewIntent so that the next onRestart keeps the page open.
     */
    private var isPre = false

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        // The callback receives loginSuccess or cancel, then is set to null so repeated finish
        // calls cannot report twice.
        if (loginCallBack != null) {
            if (isLogin()) {
                if (eventValue != null && !eventValue.isNullOrEmpty())
                    AnalyticsTracker.reportKeyValueEvent("用户登录", "登录来源", eventValue)
                loginCallBack!!.loginSuccess()
            } else {
                loginCallBack!!.cancel()
            }
            loginCallBack = null
        }
    }

    /**
     * 获取token
     */

    private fun getToken() {
        // Before API 23 the permission is granted at install time, so quickLogin runs directly.
        // Request code 1 matches the branch in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 1);
            } else {
                quickLogin()
            }
        } else {
            quickLogin()
        }
        // Runs after quickLogin, so isLoading ends false and listener results are handled. A later
        // quickLogin from the permission result also clears it afterwards.
        preGetPhone()
    }

    /**
     * 预取号
     */
    private fun preGetPhone() {
        // The prefetch reuses the same listener, and clearing isLoading first lets its result
        // through.
        isLoading = false
        mAuthnHelper!!.getTokenExp("YOUR_SSO_APP_ID", "YOUR_SSO_APP_KEY", "4", mListener)
    }

    /**
     * 一键登录初始化并展示授权页
     *
     */
    private fun quickLogin() {
        // Results stay blocked until preGetPhone or the permission-granted branch clears this
        // flag.
        isLoading = true
        mAuthnHelper!!.loginAuth("YOUR_SSO_APP_ID", "YOUR_SSO_APP_KEY", mListener)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // A denial feeds a built "200005" result to the listener. Since that is not "103000",
            // LoginActivity opens.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // quickLogin sets isLoading to true and it is cleared right after, so this call's
                // result is handled.
                quickLogin()
                isLoading = false
            } else {
                mListener!!.onGetTokenComplete(JsonUtils.buildResult("200005", "用户未授权READ_PHONE_STATE"))
            }
        }
    }

    /**
     * An "action" of "finish" closes the page, with RESULT_OK only when "login" is "yes". Any
     * other intent restarts the token flow. isPre is set first so the following onRestart keeps
     * the page open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isPre = true
        if (intent!!.hasExtra("action") && "finish" == intent.getStringExtra("action")) {
            if (intent.hasExtra("login") && "yes" == intent.getStringExtra("login")) {
                setResult(Activity.RESULT_OK, Intent())
            }
            finish()
        } else {
            getToken()
        }
    }


    override fun onDestroy() {
        if (registListener != null) {
            // Only this page's key is removed from the shared map. The safe call skips removal
            // when the map is null.
            registListener!!.listeners?.remove("umcsdk_title_switch_simple")
        }

        super.onDestroy()
    }

    companion object {
        /**
         * Static, so it outlives any instance. finish reports to it once and then clears it.
         */
        var loginCallBack: LoginCallBack? = null
    }
}
