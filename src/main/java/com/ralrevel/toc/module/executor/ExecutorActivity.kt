/*
 * Runs a query page for a name and ID number, then creates an order and hands it to payment. The
 * two fields can be typed in, prefilled from the "id_no" and "name" intent extras, or filled by
 * photo recognition through CarLoanIdentifier. Submitting checks the input locally, requires
 * login, and posts to "dishonest/create_order". On success it opens CommonPayActivity with the
 * returned order_id and price, and it opens the order list when that screen returns a result. The
 * loadingDialog field is shared by recognition and submission. The agreement prompt appears until
 * the user agrees once.
 */
package com.ralrevel.toc.module.executor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.helper2.CarLoanIdentifier
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.VinPicPreviewPopup
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.select
import com.branerio.result.RxKtResult
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * 失信被执行人
 */
class ExecutorActivity : NewBaseActivity() {
    /**
     * Lazy because the view only exists once the layout is set, so this must not be touched before
     * onContentReady.
     */
    private val vinErrorPicPreview: VinPicPreviewPopup by lazy { VinPicPreviewPopup(findViewById(R.id.iv_head)) }

    // 用户协议
    private val agreeUrl: String by lazy { AgreementUrl.getUrl() }

    // 授权协议
    private val rightUrl: String by lazy { OperatorAuthorizeUrl.getUrl() }

    // 是否已确定授权
    private val confirmKey = "executor_has_confirm"

    /**
     * The base class inflates this layout before calling onContentReady, which is also when
     * vinErrorPicPreview becomes safe to touch.
     */
    override fun getLayoutResId() = R.layout.activity_executor

    override fun onContentReady() {
        // The loading dialog is created before the click handlers are wired, because both photo
        // recognition and submitOrder show and dismiss it.
        loadingDialog = LoadingDialog(this)
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, "拍摄身份证智能识别")
        findViewById<TextView>(R.id.tv_title).text = "失信被执行人"
        findViewById<TextView>(R.id.right).text = "查询记录"
        setupClicks()
        showAgreementDialog()
    }

    /**
     * The stored confirmKey flag is set only when the user agrees. Closing the dialog finishes the
     * activity. A result that is neither closed nor agreed stores nothing, so the dialog appears
     * again on the next launch.
     */
    private fun showAgreementDialog() {
        if (PrefsUtil.getBoolean(this, confirmKey, false)) {
            return
        }
        val dialog = VinAgreeDialogFragment()
        val bundle = Bundle()
        // The keys are the link texts shown by the dialog, and they match the spans built for
        // tv_agreement. The map goes in as a Serializable HashMap under "content".
        val map = HashMap<String, String>()
        map["《用户协议》"] = agreeUrl
        map["《授权协议》"] = rightUrl
        bundle.putSerializable("content", map)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "EXECUTOR_DIALOG")
        dialog.setListener(object : VinAgreeDialogFragment.AgreeListener {
            override fun onResult(agreed: Boolean, closed: Boolean) {
                if (closed) finish() else if (agreed) {
                    PrefsUtil.putBoolean(this@ExecutorActivity, confirmKey, true)
                }
            }

        })
    }

    private fun setupClicks() {
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }
        // Opening the records needs a signed-in user, and openOrderList runs only after
        // LoginManager confirms login.
        findViewById<TextView>(R.id.right).onClick { LoginManager.requireLogin(this@ExecutorActivity) { openOrderList() } }

        setupIdentityInputs()

        SpanTextBuilder()
                .appendText("使用本服务表明您已同意")
                .appendSpan("《用户协议》", WebLinkSpan(this, agreeUrl))
                .appendSpan("《授权协议》", WebLinkSpan(this, rightUrl))
                .applyToWithLinks(findViewById<TextView>(R.id.tv_agreement))

        // Tapping anywhere on the row flips the checkbox, so the user does not have to hit the
        // small box itself.
        findViewById<LinearLayout>(R.id.lin_check).onClick { findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked }
        findViewById<TextView>(R.id.tv_example).onClick {
            //点击查看报告示例
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/executorReportToC?report_type=sample")
        }

        // Checks run in a fixed order: empty ID, ID format through CommonUtils.isValidToken, empty
        // name, then the agreement box. The first failure shows a toast and stops. Tracking and
        // submitOrder run only after all four pass and login is satisfied.
        findViewById<TextView>(R.id.tv_submit).onClick {
            if (findViewById<EditText>(R.id.et_identity).text.toString().isEmpty()) {
                ToastUtil.showToast(this@ExecutorActivity, "请输入身份证号")
                return@onClick
            }
            if (!CommonUtils.isValidToken(findViewById<EditText>(R.id.et_identity).text.toString())) {
                ToastUtil.showToast(this@ExecutorActivity, "请输入正确的身份证号")
                return@onClick
            }
            if (findViewById<EditText>(R.id.et_name).text.isNullOrEmpty()) {
                ToastUtil.showToast(this@ExecutorActivity, "请输入姓名")
                return@onClick
            }
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                ToastUtil.showToast(this@ExecutorActivity, "您需要先同意并勾选用户协议与授权协议")
                return@onClick
            }
            LoginManager.requireLogin(this@ExecutorActivity) {
                Tracker().putParam("来源", "开始查询")
                        .onEvent("失信被执行人开始查询")
                submitOrder()
            }
        }
    }

    private fun setupIdentityInputs() {
        // Clear buttons are bound before the extras are applied, so their watchers see the
        // prefilled text and show the delete icons.
        bindClearButton(findViewById(R.id.et_identity),findViewById(R.id.identity_del))
        bindClearButton(findViewById(R.id.et_name),findViewById(R.id.name_del))

        findViewById<EditText>(R.id.et_identity).setText(intent.getStringExtra("id_no"))
        findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))

        // The tip bubble is hidden before recognition starts. On success both fields are
        // overwritten and any earlier failure preview is closed. On failure the captured image is
        // shown in the preview popup, but only if a file was returned.
        findViewById<ImageView>(R.id.iv_identity).onClick {
            Tracker().putParam("来源", "失信被执行人").onEvent("点击拍照身份证")
            findViewById<ScanTipsView>(R.id.scan_tips).dismiss()
            CarLoanIdentifier.identify(this@ExecutorActivity, loadingDialog, {
                ToastUtil.showToast(this@ExecutorActivity, "智能识别成功")
                findViewById<EditText>(R.id.et_identity).setText(it.idNo)
                findViewById<EditText>(R.id.et_name).setText(it.name)
                vinErrorPicPreview.dismissPopup()
            }, {
                ToastUtil.showToast(this@ExecutorActivity, "智能识别失败，请核对补充输入")
                if (it != null) {
                    vinErrorPicPreview.show(it.absolutePath)
                }
            })
        }
    }

        /**
         * The watcher shows the delete button whenever the field holds text and hides it when the
         * field is empty. Clicking the button empties the field, which fires the watcher and hides
         * the button again.
         */
        private fun bindClearButton(editText: EditText, delButton: ImageView) {
            // 有内容时显示清除按钮
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    delButton.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            delButton.onClick { editText.setText("") }
        }

        /**
         * initData only starts the banner request; the form and its handlers are set up in
         * onContentReady.
         */
        override fun initData() {
            loadBanner()
        }


        /**
         * The request asks for the "dishonest_top" position, and only the first banner in the
         * returned list is used. Its image is always loaded. A click handler is attached only when
         * the link is non-empty, and routing asks for login when need_login is 1. select passes
         * the event value, or null when there is none.
         */
        private fun loadBanner() {
            val params = HashMap<String, String>()
            params["position"] = "dishonest_top"
            BannerLoader.loadBanners(this, params, { banner ->
                if (banner.dishonest_top != null && banner.dishonest_top.isNotEmpty()) {
                    val bean = banner.dishonest_top[0]
                    findViewById<ImageView>(R.id.iv_head).loadCircleImage(bean.image_url)
                    if (StringUtils.isEmpty(bean.link)) return@loadBanners
                    findViewById<ImageView>(R.id.iv_head).onClick {
                        bean.event?.oneZhugeTrack()
                        RouteBuilder.from(this@ExecutorActivity).url(bean.link).routeWithLogin(bean.need_login == 1, select(bean.event?.value == null, null, bean.event?.value))
                    }
                }
            })
        }

        private fun openOrderList() {
            // The flag "22" matches the "type" value passed to CommonPayActivity in submitOrder.
            startActivity<MyOrderActivity>("flag" to "22")
        }

        private fun submitOrder() {
            // The submit view is made unclickable while the request is in flight, so repeated taps
            // cannot post duplicate orders. Both onSuccess and onFailed turn it back on.
            findViewById<TextView>(R.id.tv_submit).isClickable = false
            loadingDialog.show()
            HttpHelper.newRequest(this)
                    .addParam("name", findViewById<EditText>(R.id.et_name).text.toString())
                    .addParam("id_no", findViewById<EditText>(R.id.et_identity).text.toString())
                    .addParams(ApiClient.commonParams())
                    .setUrl("dishonest/create_order")
                    .post(object : HttpHelper.ResultCallback<com.google.gson.JsonObject>() {
                        override fun onSuccess(o: com.google.gson.JsonObject?) {
                            loadingDialog.dismiss()
                            findViewById<TextView>(R.id.tv_submit).isClickable = true
                            // A code of -2 is checked before status. It gets a modal dialog with
                            // the server message instead of a toast.
                            val first = BaseModel(o.toString())
                            if (first.code == -2) {
                                BaseDialogBuilder(this@ExecutorActivity)
                                        .setMessage(first.msg)
                                        .hideButtons()
                                        .setPositiveText("我知道了")
                                        .create().show()
                                return
                            }
                            if (!first.status) {
                                ToastUtil.showToast(this@ExecutorActivity, first.msg)
                                return
                            }
                            val data = first.data

                            // The payment screen receives order_id and price read from data. When
                            // it returns a result, the order list opens, and the subscription is
                            // bound to this activity's lifecycle.
                            RxKtResult.with(this@ExecutorActivity)
                                    .start(Intent(this@ExecutorActivity, CommonPayActivity::class.java), "orderId" to JsonUtils.getString2(data, "order_id"), "price" to JsonUtils.getString2(data, "price"), "type" to "22")
                                    .subscribe { openOrderList() }.bindToActivity(this@ExecutorActivity)

                            // The failure preview is set to close only after a created order has
                            // been handed to payment.
                            vinErrorPicPreview.scheduleDismiss()
                        }

                        override fun onFailed(msg: String?) {
                            findViewById<TextView>(R.id.tv_submit).isClickable = true
                            // Any failure shows the same fixed network message, and the msg
                            // argument is not displayed.
                            ToastUtil.showToast(this@ExecutorActivity, "似乎已经断开网络连接")
                            loadingDialog.dismiss()
                        }
                    })

        }

    }
