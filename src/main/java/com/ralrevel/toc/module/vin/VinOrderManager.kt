/*
 * Handles VIN recognition for an order. It fetches the recognition detail from the server, then
 * routes the user by how many candidate models come back and by whether the "fromDj" intent extra
 * marks the assessment flow. With a single candidate, the model is confirmed to the server. The
 * user is then either sent back to the assessment caller, through an EventBus-posted
 * AssessModelInfo and RESULT_OK, or shown VinResultActivity. Several candidates open a model
 * picker or the result screen. When an earlier result exists and the server flags a model change,
 * a dialog that can't be cancelled first asks the user to query again. All server calls go through
 * HttpHelper with the common app params, and order lists are told to reload by posting
 * VIN_ORDER_LIST_REFRESH.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.privetor.data.assess.AssessModelInfo
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.data.vin.VinResultInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.ToastUtils
import com.ralrevel.toc.util.LifecycleScopes
import com.branerio.result.RxKtResult
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

object VinOrderManager {
    /**
     * No earlier result is passed, so a successful response always goes to selectModels with the
     * response's modelList.
     */
    fun recognizeVin(orderId: String, vin: String, activity: Activity, dialog: LoadingDialog?) {
        requestRecognizeDetail(orderId, vin, null, activity, dialog)
    }

    /**
     * With no activity and no vin, the success callback does nothing, so this only sends the
     * request; a failure still reaches the toast call.
     */
    fun refreshRecognizeDetail(orderId: String) {
        requestRecognizeDetail(orderId, null, null, null, null)
    }


    /**
     * Reached only when an earlier result was given and the response has isResearch set. It works
     * on verifyModelList, and the dialog is built only when that list has at least one entry,
     * which the [0] read in the click handler relies on.
     */
    private fun showModelChangedDialog(activity: Activity, vin: String, orderId: String, info: VinRecognizeInfo) {
        if (info.verifyModelList.isEmpty()) {
            ToastUtils.showShortToast(activity, "识别车型失败")
            return
        }

        // The dialog has no negative button and can't be cancelled, so the positive button is the
        // only way on.
        BaseDialogBuilder(activity).hideButtons().setMessage("您此前查询的${vin}因数据更新，车型名称已变更，点击下方按钮查看最新数据。")
                .setMessageGravity(Gravity.CENTER_HORIZONTAL).setPositiveText("重新查询").setCancelable(false)
                .setPositiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val modelNumber = info.verifyModelList.size
                        val singleModel = info.verifyModelList[0]
                        // One verified model is confirmed on the server and used directly. With
                        // several, the order's model is first cleared on the server using the
                        // first candidate's brand name, and the user then picks, with isPassModel
                        // set so analytics records the dialog as the source.
                        when (modelNumber) {
                            1 -> {
                                // Outside the assessment flow the list refresh is posted here;
                                // inside it, dispatchRecognizedModel finishes the activity with a
                                // result instead.
                                if (!AssessModelInfo.isFromAssess(activity.intent.getIntExtra("fromDj", 0)))
                                    EventBus.getDefault().post(EventHolder.EventType.VIN_ORDER_LIST_REFRESH)
                                determineModel(activity, singleModel.modelId.toString(), orderId)
                                dispatchRecognizedModel(activity, vin, orderId, VinResultMapper.toVinResultInfo(singleModel), info)
                            }
                            else -> {
                                sendClearVinModel(activity, orderId, singleModel.brandName)
                                selectModels(activity, orderId, vin, info.verifyModelList, true)
                            }
                        }
                    }
                }).create().show()
    }

    /**
     * Emptiness is checked on recognizeInfo.modelList, not on the list that info was mapped from.
     * When models exist, the assessment flow gets info and finishes, while any other flow opens
     * the result screen with only the order id and vin.
     */
    private fun dispatchRecognizedModel(activity: Activity, vin: String, orderId: String, info: VinResultInfo, recognizeInfo: VinRecognizeInfo) {
        val modelSize = recognizeInfo.modelList.size
        if (modelSize == 0) {
            ToastUtils.showShortToast(activity, "识别车型失败")
            return
        }
        if (AssessModelInfo.isFromAssess(activity.intent.getIntExtra("fromDj", 0))) {
            finishWithAssessResult(activity, vin, info)
        } else {
            activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
        }
    }


    /**
     * An empty list only shows a toast and navigates nowhere.
     */
    private fun selectModels(activity: Activity, orderId: String, vin: String, modelList: List<VinRecognizeInfo.ModelListInfo>, isPassModel: Boolean = false) {
        if (modelList.isEmpty()) {
            ToastUtils.showShortToast(activity, "识别车型失败")
            return
        }
        val fromDj = activity.intent.getIntExtra("fromDj", 0)
        // With several candidates outside the assessment flow, no model is confirmed to the server
        // and the result screen opens directly.
        when {
            modelList.size == 1 -> {
                val singleModel = modelList[0]
                // determineModel is fired without callbacks, so the navigation below neither waits
                // for nor depends on the server's answer.
                determineModel(activity, singleModel.modelId.toString(), orderId)
                val amVinInfo: VinResultInfo = VinResultMapper.toVinResultInfo(singleModel)
                when {
                    AssessModelInfo.isFromAssess(fromDj) -> finishWithAssessResult(activity, vin, amVinInfo)
                    else -> {
                        activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
                        EventBus.getDefault().post(EventHolder.EventType.VIN_ORDER_LIST_REFRESH)
                    }
                }
            }
            else -> {
                // comma separated model ids of all candidates
                val models = modelList.map {
                    // For ids 101, 202 and 303 the reduce builds "101,202,303". The emptiness
                    // check at the top of the method keeps reduce from seeing an empty list, on
                    // which it would throw.
                    it.modelId.toString()
                }.reduce { first, remainder ->
                    "$first,$remainder"
                }
                when {
                    AssessModelInfo.isFromAssess(fromDj) -> {
                        // isPassModel only changes the reported source label; it is true when
                        // coming from the model-changed dialog.
                        if (isPassModel) AnalyticsTracker.reportKeyValueEvent("车型识别-配置选车", "来源", "数据变更弹框")
                        else AnalyticsTracker.reportKeyValueEvent("车型识别-配置选车", "来源", "估值顶部车型识别-订单列表")
                        // let the user pick a model, then finish with RESULT_OK
                        val subscription = RxKtResult.with(activity)
                                .start(Intent(activity, VinSelectModelActivity::class.java), "models" to models, "order_id" to orderId, "vin" to vin, "fromDj" to fromDj)
                                .subscribe({
                                    // Any value emitted by the picker counts as success and its
                                    // data isn't read; errors are only printed, leaving this
                                    // activity open.
                                    activity.setResult(Activity.RESULT_OK, Intent())
                                    activity.finish()
                                }, {
                                    it.printStackTrace()
                                })
                        LifecycleScopes.bindToLifecycle(subscription, activity)
                    }
                    else -> activity.startActivity<VinResultActivity>("order_id" to orderId, "vin" to vin)
                }
            }

        }
    }

    /**
     * Returns true, after toasting the "error" field, when "status" is false or absent, since
     * optBoolean defaults to false. Malformed JSON, or a missing "error" field, raises a
     * JSONException that is swallowed, and the method returns false.
     */
    private fun parseStatusError(activity: Activity, jsonStr: String): Boolean {
        try {
            val jsonObj = JSONObject(jsonStr)
            if (jsonObj.optBoolean("status") == false) {
                val errInfo = jsonObj.getString("error")
                ToastUtils.showShortToast(activity, errInfo)
                return true
            }
            return false
        } catch (e: JSONException) {
        }
        return false
    }

    private fun finishWithAssessResult(activity: Activity, vin: String, info: VinResultInfo) {
        // The extra is read again here, so outside the assessment flow no event is posted, but
        // RESULT_OK is still set and the activity still finishes.
        val fromDj = activity.intent.getIntExtra("fromDj", 0)
        if (AssessModelInfo.isFromAssess(fromDj)) {
            // The model data is copied and the vin attached before posting, so subscribers receive
            // both.
            val amInfo: AssessModelInfo = AssessModelInfo(fromDj).copyModelData(info)
            amInfo.vin = vin
            EventBus.getDefault().post(amInfo)
        }
        activity.setResult(Activity.RESULT_OK, Intent())
        activity.finish()
    }

    /**
     * Sends the chosen model_id for the order. success receives the raw response JSON as a string,
     * and both callbacks default to doing nothing.
     */
    fun determineModel(activity: Activity, model_id: String, orderId: String, success: (String) -> Unit = { }, failed: (String?) -> Unit = { }) {
        HttpHelper.newRequest(activity)
                .param("model_id", model_id)
                .param("order_id", orderId)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("api/inception/order_authorized/vin_determine_model")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject) {
                        success(obj.toString())
                    }

                    override fun onFailed(msg: String?) {
                        failed(msg)
                    }
                })
    }

    /**
     * The shown caller passes a brand name as model_name. Only success is handled, by posting a
     * list refresh; a failure is not acted on here.
     */
    private fun sendClearVinModel(activity: Activity, orderId: String, modelName: String) {
        HttpHelper.newRequest(activity)
                .param("model_name", modelName)
                .param("order_id", orderId)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("api/inception/order_authorized/clear_vin_model")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject) {
                        EventBus.getDefault().post(EventHolder.EventType.VIN_ORDER_LIST_REFRESH)
                    }
                })
    }

    /**
     * resultInfo picks the path. When it is null, selectModels runs on modelList. When it is set,
     * the changed-model dialog opens if isResearch is true, and dispatchRecognizedModel runs with
     * resultInfo otherwise.
     */
    fun requestRecognizeDetail(orderId: String, vin: String?, resultInfo: VinResultInfo? = null, activity: Activity?, loading: LoadingDialog?) {
        // The loading dialog is shown before the request. It is dismissed on failure, and on
        // success only when vin or activity is set.
        loading?.show()
        HttpHelper.newRequest(activity).param("order_id", orderId).params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("api/inception/order_authorized/vin_recognize_detail")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<VinRecognizeInfo>>() {
                    override fun onFailed(msg: String?) {
                        ToastUtils.showShortToast(activity, "似乎已经断开网络连接")
                        loading?.dismiss()
                    }

                    override fun onSuccess(data: JsonObjectInfo<VinRecognizeInfo>?) {
                        // When both are null, as in refreshRecognizeDetail, the response is
                        // ignored.
                        if (vin != null || activity != null) {
                            loading?.dismiss()
                            // A response code of 602 shows its message in an informational dialog
                            // and stops there.
                            if (data?.code == 602) {
                                BaseDialogBuilder(activity)
                                        .setMessage(data.msg).setTitle("提示")
                                        .setPositiveText("确定")
                                        .hideButtons().create().show()
                            } else if (HttpHelper.isSuccess(data)) {
                                val info = data!!.data
                                when {
                                    resultInfo != null -> when {
                                        info.isResearch -> showModelChangedDialog(activity!!, vin!!, orderId, info)
                                        else -> dispatchRecognizedModel(activity!!, vin!!, orderId, resultInfo, info)
                                    }
                                    else -> selectModels(activity!!, orderId, vin!!, info.modelList)
                                }
                            } else
                                ToastUtils.showLongToast(activity, data?.msg)
                        }
                    }
                })
    }
}
