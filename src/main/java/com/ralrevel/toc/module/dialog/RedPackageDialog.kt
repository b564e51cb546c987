/*
 * Shows a centered, dimmed dialog whose content image, when tapped, requests a red packet from the
 * server and shares it as a mini program card. A tap reads order_id and business_type from the
 * fragment arguments and logs an analytics event for two business types. It then calls
 * requestRedPackage, which shows a loading hint and posts the request. On a non-blank
 * package_uuid, it asks for storage permissions before sharing. Every server response path
 * dismisses the dialog; the sharing path does so only after permit runs. The window is stretched
 * to full width on the first resume while needsLayout is set.
 */
package com.ralrevel.toc.module.dialog

import com.privetor.util.CommonUtils

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.component.NetHintView
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.privetor.api.ApiClient
import com.privetor.util.AnalyticsTracker
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.makeInvisible
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.google.gson.JsonElement
import com.umeng.socialize.media.UMImage
import org.jetbrains.anko.sdk25.coroutines.onClick

class RedPackageDialog : BaseDialogFragment() {

    /**
     * Starts true so the first onResume applies the full-width layout. Calling
     * setNeedsLayout(true) makes the next resume apply it again.
     */
    private var needsLayout = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        configureWindow()
        dialog!!.window!!.attributes.let {
            it.dimAmount = 0.6f
            it.gravity = Gravity.CENTER
        }
        // The view is inflated with no parent, so the root's XML layout params are dropped. The
        // width is set in onResume instead.
        return inflater.inflate(R.layout.dialog_red_package_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivClose = requireView().findViewById<ImageView>(R.id.iv_close)
        ivClose.onClick {
            dismiss()
        }

        val ivContent = requireView().findViewById<ImageView>(R.id.iv_content)
        ivContent.onClick {
            val orderId = arguments?.getString("order_id")
            val businessType = arguments?.getString("business_type")
            // Taps are ignored unless both arguments are present. Business types other than 3 and
            // 6 still send the request, just without an analytics event.
            if (orderId != null && businessType != null) {
                when (businessType) {
                    "3" -> {
                        AnalyticsTracker.reportKeyValueEvent("点击发红包", "来源", "维修记录")
                    }
                    "6" -> {
                        AnalyticsTracker.reportKeyValueEvent("点击发红包", "来源", "出险记录")
                    }
                }
                requestRedPackage(orderId, businessType)
            }
        }

    }

    private fun requestRedPackage(orderId: String, businessType: String) {
        // Only onSuccess hides the loading hint. onFailed dismisses the dialog instead.
        requireView().findViewById<NetHintView>(R.id.net_hint).showLoading()
        HttpHelper.newRequest(this)
                .url("red_package_authorized/package")
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .param("order_id", orderId)
                .param("business_type", businessType)
                .callback(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(result: JsonObjectInfo<JsonElement>) {

                        makeInvisible(requireView().findViewById(R.id.net_hint))

                        // A success result whose data is not a JSON object falls to the else
                        // branch, which shows result.msg and dismisses.
                        if (HttpHelper.isSuccess(result) && result.data.isJsonObject()) {
                            val json = result.data.getAsJsonObject()
                            val packageUuid = json.getAsJsonPrimitive("package_uuid")?.getAsString()
                            // With no package to share, the dialog closes without a message.
                            if (CommonUtils.isBlank(packageUuid)) {
                                dismiss()
                                return
                            }

                            // Sharing and dismissal happen only inside permit, so the dialog stays
                            // open until the permissions are granted.
                            PermissionRequest.with(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : PermissionCallback {
                                override fun permit() {
                                    var title = json.getAsJsonPrimitive("share_title")?.getAsString()
                                    if (CommonUtils.isBlank(title)) {
                                        title = "优行送您一个拼手气红包！"
                                    }

                                    val thumb = ShareUtils.wrapImageRes(activity, R.drawable.icon_pay_red_package).apply {
                                        compressStyle = UMImage.CompressStyle.QUALITY
                                    }

                                    // The package uuid travels as a query parameter of the mini
                                    // program page path.
                                    ShareUtils.shareMiniProgram(activity, DataLoader.getAggrementURL(), title, thumb, "pages/redpacket/redpacket-draw?package_uuid=$packageUuid", "YOUR_MINI_PROGRAM_ID")
                                    dismiss()
                                }
                            })
                        } else {
                            ToastUtil.showToast(this@RedPackageDialog, result.msg)
                            dismiss()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        ToastUtil.showToast(this@RedPackageDialog, msg)
                        dismiss()
                    }

                })

    }

    fun setNeedsLayout(needLayout: Boolean) {
        needsLayout = needLayout
    }

    fun getNeedsLayout(): Boolean {
        return needsLayout
    }

    override fun onResume() {
        super.onResume()
        // The size is set here because a DialogFragment's dialog is shown by the time onResume
        // runs. Clearing the flag keeps later resumes from resetting it.
        if (needsLayout) {
            dialog!!.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            needsLayout = false
        }
    }
}
