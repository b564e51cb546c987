/*
 * Dialog fragment, built in code, where a buyer leaves a phone number so the seller can call back.
 * The number is prefilled with the username and must be 11 characters; the car comes from the
 * "baseInfo" argument and the entry type from "dialog_type". The request runs on the IO scheduler,
 * and results come back on the main thread, where success toasts and closes the dialog, and
 * failure only toasts.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.privetor.api.ApiClient
import com.privetor.data.CarBaseInfo
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.module.dialog.BaseDialogFragment
import com.ralrevel.toc.util.ToastUtil

/**
 * 车源详情“留电话”：填手机号提交，由卖家回电。参数 dialog_type（入口类型）、baseInfo（车源）
 */
class CarDetailSubmitTelDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16dp in pixels; with density 3 this is 48.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(context).apply { text = "留下手机号，卖家会尽快联系您" })
        val telInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_PHONE
            setText(UserInfoHelper.getUsername())
        }
        root.addView(telInput)
        root.addView(Button(context).apply {
            text = "提交"
            setOnClickListener { submit(telInput.text.toString().trim()) }
        })
        return root
    }

    private fun submit(tel: String) {
        // Only the length is checked, so any 11 characters pass.
        if (tel.length != 11) {
            ToastUtil.show(context, "请输入正确的手机号码")
            return
        }
        // Without a baseInfo argument the submit silently does nothing.
        val info = arguments?.getSerializable("baseInfo") as CarBaseInfo? ?: return
        val params = HashMap<String, String>().apply {
            put("car_id", info.id)
            put("url", info.url)
            put("car_source", info.car_source)
            // Missing arguments or a missing key both send type "0".
            put("type", (arguments?.getInt("dialog_type") ?: 0).toString())
            put("contact_tel", tel)
        }
        ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "util/Get_phone_request_method/submit_request_result", params)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                ToastUtil.show(context, "提交成功")
                // dismissAllowingStateLoss still closes the dialog when the result arrives after
                // the activity saved its state.
                dismissAllowingStateLoss()
            }, {
                ToastUtil.show(context, "网络开小差了，请检查网络！")
            })
    }

    /**
     * Shows the dialog under a fixed tag.
     */
    fun showDialog(manager: FragmentManager) {
        show(manager, "CarDetailSubmitTelDialog")
    }
}
