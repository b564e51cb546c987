/*
 * Shows a centered, dimmed dialog that collects a phone number and posts a sell-car request built
 * from the SellCarInfo passed in the "dialog_info" argument. onCreateView styles the window,
 * onViewCreated prefills the phone field and wires the close and submit buttons, and submit runs
 * postSellCar once the number passes both checks. Each server outcome ends in a toast and a
 * dismiss, and onResume widens the window to full width once.
 */
package com.ralrevel.toc.module.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.SellCarInfo
import com.privetor.data.sellcar.SellCarBean
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.util.ToastUtil
import org.jetbrains.anko.sdk25.coroutines.onClick

class SellCarDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both unwrapped with !!, so a fragment with no dialog or window throws here;
        // requestWindowFeature runs before the returned view becomes the dialog's content.
        val window = dialog!!.window!!
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window.attributes
        params.dimAmount = 0.6f
        params.gravity = Gravity.CENTER
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero elevation drops the decor view's shadow on API 21 and above, so only the 0.6
            // dim shows behind the dialog.
            window.decorView.elevation = 0f;
        }
        return inflater.inflate(R.layout.layout_sell_car_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_close).onClick {
            dismiss()
        }
        // A non-empty username is put into the phone field as a starting value; an empty one
        // leaves the field blank.
        val preEdit = UserInfoHelper.getUsername()
        if (preEdit.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.et_phone).setText(preEdit)
        }
        // With no arguments or no "dialog_info" entry this returns before the submit handler is
        // set, so only the close button works; a value of another type fails the cast.
        val mData = (arguments?.getSerializable("dialog_info") ?: return) as SellCarInfo
        requireView().findViewById<TextView>(R.id.tv_submit).onClick {

            // An empty field is caught here first, so the validity check below only sees non-empty
            // text.
            if (requireView().findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
                ToastUtil.showToast(this@SellCarDialogFragment, "请输入手机号码")
                return@onClick
            }
            val phoneNum = requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim()
            if (!CommonUtils.isValidToken(phoneNum)) {
                ToastUtil.showToast(this@SellCarDialogFragment, "请输入正确的手机号码")
                return@onClick
            }
            // The text is read and trimmed again here, so the value posted matches the one that
            // passed the check.
            postSellCar(mData, requireView().findViewById<EditText>(R.id.et_phone).text.toString().trim())
        }
    }

    private fun postSellCar(mData: SellCarInfo, phone: String) {
        // The request uses the dialog's context, so it throws if the dialog is already gone.
        HttpHelper.newRequest(dialog!!.context)
                .addParam("city", mData.cityId.toString())
                .addParam("prov_id", mData.provId.toString())
                .addParam("contact_tel", phone)
                .addParam("brand", mData.brandId.toString())
                .addParam("series", mData.seriesId.toString())
                .addParam("source", "che300_app_eval")
                .addParam("sell_channels", mData.serverName)
                .addParam("reg_date", mData.regDate.substring(0, 4) + "-01")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("sale_car/add")
                .post(object : HttpHelper.ResultCallback<SellCarBean>() {
                    override fun onSuccess(resultBean: SellCarBean?) {
                        // A null body and a false status give the same failure toast, and the
                        // repeat-submit flag is read only when the status is true.
                        if (resultBean != null) {
                            if (resultBean.isStatus) {
                                if (resultBean.isIs_repeat_submit) {
                                    ToastUtil.showToast(this@SellCarDialogFragment, "该记录已经提交过了")
                                } else {
                                    // The tracking event fires only for a new, accepted
                                    // submission, not for a repeat.
                                    AnalyticsTracker.getInstance().trackPublishCar("爱车估值报告卖车弹框")
                                    ToastUtil.showToast(this@SellCarDialogFragment, "提交成功")
                                }
                            } else {
                                ToastUtil.showToast(this@SellCarDialogFragment, "提交失败")
                            }
                        } else {
                            ToastUtil.showToast(this@SellCarDialogFragment, "提交失败")
                        }
                        // Every success branch reaches this line, so the dialog closes whatever
                        // the server answered.
                        this@SellCarDialogFragment.dismiss()
                    }

                    override fun onFailed(msg: String?) {
                        // The base handler runs before the network-error toast, and the dialog
                        // closes on failure just as on success.
                        super.onFailed(msg)
                        ToastUtil.showToast(this@SellCarDialogFragment, "网络开小差了，请检查网络！")
                        this@SellCarDialogFragment.dismiss()
                    }
                })
    }

    /**
     * Makes the dialog full width, once, on the first resume.
     */
    override fun onResume() {
        super.onResume()
        if (layoutPending) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutPending = false
        }
    }

    /**
     * Starts true and is cleared after the first resume, so later resumes keep whatever layout the
     * window has.
     */
    private var layoutPending = true
}
