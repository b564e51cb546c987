/*
 * Logs the current user into the Tencent IM SDK and keeps the IM identity in shared preferences.
 * Callers enter through loginWithStoredCredentials, loginThen or awaitLogin. Stored identify and
 * signature go straight to loginIm. Otherwise requestUserSigAndLogin clears them and fetches a
 * signature from im/usersig, and UserSigCallback saves it and calls loginIm. LoginCallback retries
 * once through the server when a login with stored values fails. On success it refreshes the
 * profile into IMHelp, posts a LOGIN ImEvent and enables push.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.privetor.activity.ActivityView
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.privetor.util.ActivityStack
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.PrefsUtils
import com.privetor.util.Util
import com.ralrevel.toc.application.startup.PushShareInitializer
import com.ralrevel.toc.helper2.DeviceIdHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.helper2.requireLogin
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.getJsonString
import com.branerio.imui.help.IMHelp
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object ImLoginManager {
    val logTag = javaClass.name

    /**
     * Preference keys shared by every step. clearCredentials empties identify, signature and
     * nickname, but the face URL stays until a signature response or a fetched profile overwrites
     * it.
     */
    val identifyKey = "im_identify_key"
    val sigKey = "im_sig_key"
    val faceUrlKey = "im_face_url"
    val nickNameKey = "im_nick_name"

    interface LoginListener {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    interface LogoutListener {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    /**
     * An empty nickname makes the next refreshSelfProfile query the SDK instead of using the
     * stored pair.
     */
    fun clearNickName(context: Context) {
        PrefsUtils.putString(context, nickNameKey, "")
    }

    fun getStoredIdentify(context: Context): String {
        return PrefsUtils.getString3(context, identifyKey) ?: ""
    }

    /** The new-car seller's identify (see ImHelper.lastNewCarIdentify); empty before any lookup. */
    fun getNewCarIdentify(): String = ImHelper.lastNewCarIdentify ?: ""

    fun getStoredNickName(context: Context): String {
        return PrefsUtils.getString3(context, nickNameKey) ?: ""
    }

    fun getStoredFaceUrl(context: Context): String {
        return PrefsUtils.getString3(context, faceUrlKey) ?: ""
    }

    /**
     * Pushes the stored face URL to IMHelp first. If identify and nickname are both non-blank it
     * applies them at once; otherwise SelfProfileCallback stores and applies the profile when the
     * SDK answers.
     */
    fun refreshSelfProfile(context: Context) {
        val identify = PrefsUtils.getString3(context, identifyKey) ?: ""
        val nickName = PrefsUtils.getString3(context, nickNameKey) ?: ""
        val faceUrl = PrefsUtils.getString3(context, faceUrlKey) ?: ""

        IMHelp.setFace_url(faceUrl)

        if (identify.isNotBlank() && nickName.isNotBlank()) {
            applyIdentity(identify, nickName)
            return
        }

        TIMFriendshipManager.getInstance()
            .getSelfProfile(SelfProfileCallback(context, identify))
    }

    /**
     * The SDK's login user must be non-blank and equal the stored identify. After clearCredentials
     * sets the stored identify to empty, this reports false even while the SDK session is still
     * alive.
     */
    fun isLoggedIn(context: Context): Boolean {
        val loginUser = TIMManager.getInstance().loginUser ?: ""
        return loginUser.isNotBlank() && loginUser == getStoredIdentify(context)
    }

    fun showLoggedInElsewhere(activity: Activity, activityView: ActivityView? = null) {
        // Inside SessionActivity the dialog is skipped when the last activity on ActivityStack is
        // a ChatActivity.
        if (activity is SessionActivity) {
            if (ActivityStack.getActivities().size > 0 && ActivityStack.getActivities()[ActivityStack.getActivities().size - 1].javaClass == ChatActivity::class.java) {
                return
            }
        }
        // runOnUiThread posts the dialog so it is built on the UI thread whichever thread calls
        // this.
        activity.runOnUiThread(KickedOutDialog(activity, activityView))
    }

    /**
     * LogoutCallback clears the stored credentials whether the SDK logout succeeds or fails.
     */
    fun logout(call: LogoutListener) {
        TIMManager.getInstance().logout(
            LogoutCallback(call)
        )
    }

    fun requestUserSigAndLogin(
        context: Context,
        call: LoginListener,
        activityView: ActivityView? = null,
        source: String? = "2"
    ) {
        // Clearing first makes isLoggedIn report false until the new identify is saved.
        clearCredentials(context)
        activityView?.hideEmptyView()
        val deviceId = DeviceIdHelper.getDeviceId2(context)
        val username = UserInfoHelper.getUsername()
        // The request carries only the lowercase MD5 of device id, source and username with a
        // fixed suffix. A null source yields the text from=null in this string.
        val sn =
            "device_id=$deviceId&from=$source&tel=${username}IM_SIGN_SALT"
        val md5 = Util.getMd5(sn).lowercase()
        // The view's activity is used as the request context when a view is given.
        val requestContext = activityView?.activity ?: context

        HttpHelper.newRequest(requestContext)
            .buildUrl("im/usersig")
            .param("from", source)
            .param("sn", md5)
            .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .execute(UserSigCallback(activityView, source, call, context))
    }

    fun loginWithStoredCredentials(
        context: Context,
        call: LoginListener,
        activityView: ActivityView? = null,
        source: String? = null
    ) {
        val identify = PrefsUtils.getString3(context, identifyKey) ?: ""
        val sig = PrefsUtils.getString3(context, sigKey) ?: ""
        // Both values must be non-empty. Attempt 0 lets a rejected stored signature fall back once
        // to a server request. A null source is passed through as null, not as
        // requestUserSigAndLogin's default "2".
        if (identify.isNotEmpty() && sig.isNotEmpty()) {
            loginIm(context, identify, sig, call, 0, activityView)
        } else {
            requestUserSigAndLogin(context, call, activityView, source)
        }
    }

    private fun loginIm(
        context: Context,
        identify: String,
        sig: String,
        listener: LoginListener,
        attempt: Int = 0,
        activityView: ActivityView? = null
    ) {
        Log.i(logTag, identify)
        val faceUrl = getStoredFaceUrl(context)
        Log.i(logTag, faceUrl)

        // If the SDK already has this identify logged in, the SDK login is skipped but the LOGIN
        // event and success are still reported. Profile refresh and push enabling run only in
        // LoginCallback.onSuccess.
        if (isLoggedIn(context)) {
            EventBus.getDefault().post(ImEvent(ImHelper.SessionEventType.LOGIN, null))
            listener.onSuccess()
        } else {
            TIMManager.getInstance().login(
                identify, sig,
                LoginCallback(attempt, context, listener, activityView)
            )
        }
    }

    fun applyIdentity(identify: String, nickName: String) {
        IMHelp.setIdentifier(identify)
        IMHelp.setNick_name(nickName)
    }

    private fun saveCredentialsAndLogin(
        context: Context,
        identify: String,
        sig: String,
        listener: LoginListener,
        activityView: ActivityView? = null
    ) {
        PrefsUtils.putString(context, identifyKey, identify)
        PrefsUtils.putString(context, sigKey, sig)
        // Attempt 1 marks the credentials as just issued, so a failure goes to the listener
        // instead of requesting again. This limits the retry to one round.
        loginIm(context, identify, sig, listener, 1, activityView)
    }

    fun clearCredentials(context: Context) {
        PrefsUtils.putString(context, identifyKey, "")
        PrefsUtils.putString(context, sigKey, "")
        PrefsUtils.putString(context, nickNameKey, "")
    }

    class LoginCallback(
        private val attempt: Int,
        private val context: Context,
        private val listener: LoginListener,
        private val activityView: ActivityView? = null
    ) : TIMCallBack {
        override fun onError(code: Int, desc: String) {
            Log.d(logTag, "login failed. code: $code errmsg: $desc")
            // attempt 0 used the stored credentials: request a new signature and log in again
            if (attempt == 0) {
                requestUserSigAndLogin(context, listener, activityView, source = "1")
            } else {
                listener.onFailure(desc)
            }
        }

        override fun onSuccess() {
            Log.d(logTag, "getLocalMessage login succ")
            // The listener hears of success before refreshSelfProfile. After a server login the
            // nickname was cleared, so IMHelp's nickname is filled later by SelfProfileCallback.
            listener.onSuccess()
            refreshSelfProfile(context)
            EventBus.getDefault().post(ImEvent(ImHelper.SessionEventType.LOGIN, null))
            PushShareInitializer.instance.enablePush()
        }
    }

    class LogoutCallback(private val listener: LogoutListener) : TIMCallBack {
        override fun onSuccess() {
            // Uses IMHelp's app context because the callback holds none. Clearing on both outcomes
            // means any logout forces the next login to fetch or reuse nothing stale.
            clearCredentials(IMHelp.getAppContext())
            listener.onSuccess()
        }

        override fun onError(code: Int, desc: String?) {
            clearCredentials(IMHelp.getAppContext())
            // A fixed message is used when the SDK gives no description.
            listener.onFailure(desc ?: "登出失败")
        }
    }

    class UserSigCallback(
        private val activityView: ActivityView?,
        private val source: String?,
        private val listener: LoginListener,
        private val context: Context
    ) : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
        override fun onSuccess(result: com.google.gson.JsonObject?) {
            handleResponse(result)
        }

        fun handleResponse(response: com.google.gson.JsonObject?) {
            // The progress view is dismissed first in every case. A null response ends here with
            // the generic error only when the source is "1".
            activityView?.dismissProgress()
            if (response == null && "1" == source) {
                HttpHelper.handleError(activityView)
                listener.onFailure("")
                return
            }

            // On success the face URL is stored before login. A missing identify or usersig
            // becomes an empty string.
            val baseModel = BaseModel(response.toString())
            if (baseModel.status) {
                val headImg = baseModel.data.getJsonString("head_img") ?: ""
                val identify = baseModel.data.getJsonString("identify") ?: ""
                val usersig = baseModel.data.getJsonString("usersig") ?: ""
                PrefsUtils.putString(context, faceUrlKey, headImg)
                saveCredentialsAndLogin(context, identify, usersig, listener, activityView)
            } else if ("1" == source) {
                HttpHelper.handleErrorMessage(activityView, baseModel.msg)
            }
            if (!baseModel.status) {
                listener.onFailure(baseModel.msg ?: "")
            }
        }

        override fun onFailed(msg: String?) {
            // Network failure shows the generic error whatever the source.
            HttpHelper.handleError(activityView)
            listener.onFailure(msg ?: "")
        }
    }

    class SelfProfileCallback(
        private val context: Context,
        private val identify: String
    ) : TIMValueCallBack<TIMUserProfile> {
        override fun onSuccess(result: TIMUserProfile?) {
            handleProfile(result)
        }

        override fun onError(code: Int, desc: String?) {
            // Errors are only logged; IMHelp keeps the face URL that refreshSelfProfile already
            // set.
            Log.d(logTag, "getSelfProfil. code: $code errmsg: $desc")
        }

        fun handleProfile(profile: TIMUserProfile?) {
            // A null profile restarts refreshSelfProfile. That call queries the SDK again unless
            // the stored identify and nickname are by then both non-blank.
            if (profile == null) {
                refreshSelfProfile(context)
                return
            }
            // The nickname and face URL are stored, so later refreshes can skip the SDK query. The
            // identify captured at construction is applied with the fetched nickname.
            PrefsUtils.putString(context, nickNameKey, profile.nickName)
            PrefsUtils.putString(context, faceUrlKey, profile.faceUrl)
            IMHelp.setFace_url(profile.faceUrl)
            applyIdentity(identify, profile.nickName)
        }
    }

    class KickedOutDialog(
        private val activity: Activity,
        private val activityView: ActivityView? = null
    ) : Runnable {
        override fun run() {
            // The dialog cannot be cancelled. The positive button retries with source "1", and a
            // failed retry toasts the message and reopens this dialog through
            // showLoggedInElsewhere.
            BaseDialogBuilder(activity).setMessage("已在其他设备登录，无法发送消息").setPositiveText("重新登录")
                .setNegativeText("取消").setCancelable(false)
                .setNegativeListener(ActivityStackClearListener)
                .setPositiveListener(View.OnClickListener {
                    loginWithStoredCredentials(activity, object : LoginListener {
                        override fun onSuccess() {
                            ToastUtil.show(activity, "重新登录成功")
                        }

                        override fun onFailure(msg: String) {
                            ToastUtil.show(activity, msg)
                            showLoggedInElsewhere(activity, activityView)
                        }
                    }, activityView, "1")
                }).create().show()
        }

        object ActivityStackClearListener : View.OnClickListener {
            /**
             * Asks ActivityStack to finish SessionActivity and then ChatActivity instances,
             * leaving the IM screens.
             */
            override fun onClick(view: View) {
                ActivityStack.finishActivities(SessionActivity::class.java)
                ActivityStack.finishActivities(ChatActivity::class.java)
            }
        }
    }

    /**
     * Suspends until ImLoginContinuation resumes it. run resumes with null once the IM login
     * succeeds, and throws on IM failure; onCompleted throws a cancel exception.
     */
    suspend fun awaitLogin(mView: ActivityView, source: String? = null) =
        suspendCoroutine<Unit?> {
            LoginManager.startLogin(
                mView.activity,
                ImLoginContinuation(it, mView, source)
            )
        }

    fun loginThen(mView: ActivityView, source: String? = null, f: () -> Unit) {
        // f runs only after requireLogin and a successful IM login. On IM failure f is skipped and
        // only a toast is shown.
        mView.activity?.requireLogin {
            val context = mView.activity
            if (isLoggedIn(context)) {
                f()
            } else {
                loginWithStoredCredentials(context, object : LoginListener {
                    override fun onSuccess() {
                        f()
                    }

                    override fun onFailure(msg: String) {
                        mView.showToast(msg)
                    }
                }, mView, source)
            }
        }
    }

    /**
     * A Continuation may be resumed only once, so each path below resumes exactly one time:
     * normally, with an IOException, or with the cancel exception.
     */
    class ImLoginContinuation(
        private val continuation: Continuation<Unit?>,
        private val activityView: ActivityView,
        private val source: String? = null
    ) : ReportableEvent() {
        override fun onCompleted() {
            continuation.resumeWithException(Exception("login cancel"))
        }

        override fun run() {
            val context = activityView.activity
            if (isLoggedIn(context)) {
                continuation.resume(null)
            } else {
                loginWithStoredCredentials(context, object : LoginListener {
                    override fun onSuccess() {
                        continuation.resume(null)
                    }

                    override fun onFailure(msg: String) {
                        // The toast is posted to the main dispatcher because the listener may run
                        // off the UI thread. The exception is resumed at once, without waiting for
                        // the toast.
                        GlobalScope.launch(Dispatchers.Main) { activityView.showToast(msg) }
                        continuation.resumeWithException(IOException("login IM error"))
                    }
                }, activityView, source)
            }
        }
    }
}
