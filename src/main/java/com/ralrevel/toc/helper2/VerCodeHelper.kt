/*
 * Decides whether a verification code is required, and sends one. checkNeedCode asks the server
 * and stores the answer in the shared enabled flag, which needVerify then reads together with the
 * phone, the device id and the stored username. requestVerCode posts the phone number and routes
 * the reply through SendCodeCallback. createTimer builds a countdown whose callbacks stop once the
 * given context is collected.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import android.os.CountDownTimer
import androidx.annotation.Keep
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.net.HttpHelper
import com.privetor.net.StringCallback
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.application.Car300App
import com.google.gson.JsonObject
import java.lang.ref.WeakReference

object VerCodeHelper {

    /**
     * Off until checkNeedCode reports need_code 1, and reset to false on any request error.
     */
    private var enabled = false

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean {
        return enabled
    }


    fun createTimer(
        context: Context,
        millisInFuture: Long,
        countDownInterval: Long,
        onFinish: () -> Unit,
        onTick: (Long) -> Unit
    ): CountDownTimer {
        return TimerCountDown(context, millisInFuture, countDownInterval, onFinish, onTick)
    }

    /**
     * Example: enabled, a valid phone, a device id present and a phone equal to the stored
     * username gives false; a different phone gives true. A phone that fails isValidToken returns
     * the caller's fallback, and when the flag is disabled the answer is always false.
     */
    fun needVerify(phone: String?, fallback: Boolean): Boolean {
        return when {
            !enabled -> false
            !CommonUtils.isValidToken(phone) -> fallback
            !Car300App.instance.hasDeviceId() -> true
            else -> phone != UserInfoHelper.getUsername()
        }
    }

    private class TimerCountDown(
        context: Context,
        millisInFuture: Long,
        countDownInterval: Long,
        private val onFinishCallBack: () -> Unit,
        private val onTickCallback: (Long) -> Unit
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * The context is held weakly, so a pending timer does not keep it alive; once it is
         * cleared, ticks and the finish call are dropped.
         */
        private val contextRef: WeakReference<Context> = WeakReference(context)
        override fun onFinish() {
            cancel()
            if (contextRef.get() != null) {
                onFinishCallBack()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            if (contextRef.get() != null) {
                onTickCallback(millisUntilFinished)
            }
        }
    }

    fun requestVerCode(
        etPhoneNum: String,
        successCallBack: (JsonObject, String) -> Unit,
        failedCallBack: (String?) -> Unit
    ) {
        HttpHelper.newRequest(this)
            .addParams(ApiClient.commonParams())
            .addParam("tel", etPhoneNum)
            .buildUrl("util/verifycode/get?check=0")
            .post(SendCodeCallback(successCallBack, failedCallBack))
    }

    class SendCodeCallback(
        val successCallBack: (JsonObject, String) -> Unit,
        val failedCallBack: (String?) -> Unit
    ) : HttpHelper.ResultCallback<JsonObject>() {
        override fun onSuccess(o: JsonObject?) {
            handleResponse(o)
        }

        fun handleResponse(obj: JsonObject?) {
            // A null body calls neither callback.
            if (obj == null) {
                return
            }
            val model = BaseModel(obj.toString())
            // A false status passes the server message to failedCallBack, the same path that a
            // network failure takes in onFailed.
            if (model.status) {
                successCallBack(obj, model.msg)
            } else {
                failedCallBack(model.msg)
            }
        }

        override fun onFailed(msg: String?) {
            super.onFailed(msg)
            failedCallBack(msg)
        }
    }


    fun checkNeedCode(context: Context?, updateView: () -> Unit) {
        HttpHelper.newRequest(context)
            .buildUrl("sale_car/need_code")
            .getString(object : StringCallback() {

                override fun onSuccess(s: String?) {
                    val jsonModel = BaseModel(s)
                    val verCodeModel: SellCarVerCodeModel? =
                        when {
                            // Only code 1 with non-empty data is parsed; anything else leaves the
                            // flag off.
                            jsonModel.code == 1 && !(jsonModel.data.isNullOrEmpty())
                            -> JsonUtils.fromJson(jsonModel.data, SellCarVerCodeModel::class.java) as SellCarVerCodeModel
                            else -> null
                        }
                    setEnabled(verCodeModel != null && verCodeModel.need_code == 1)
                    // updateView runs after the flag is set, on both success and error, so the
                    // view reads the new value.
                    updateView()
                }

                override fun onError(s: String?) {
                    setEnabled(false)
                    updateView()
                }
            })
    }

    /**
     * Keep stops shrinking from renaming need_code, which must match the JSON field name.
     */
    @Keep
    private class SellCarVerCodeModel(val need_code: Int = 0) {
    }


}
