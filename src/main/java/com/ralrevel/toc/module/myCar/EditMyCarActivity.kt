/*
 * Screen for adding or editing a user's car, backed by a single fragment container. The container
 * starts with a photo fragment, or with an input fragment when the launching intent carries
 * license data that has content. Submitting validates the current fragment if it is a
 * ValidatableForm, requires the agreement checkbox to be ticked, and sends the request only after
 * LoginManager.requireLogin runs its callback. Successful submit and successful delete both post
 * MY_CAR_CHANGE on EventBus and close without asking. The back key and the close icon both go
 * through the exit confirmation dialog.
 */
package com.ralrevel.toc.module.myCar

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

class EditMyCarActivity : NoFragmentActivity() {

    /**
     * Created in initViews during onCreate, so it exists before any click can reach submitEdit.
     */
    private lateinit var loadingDialog: LoadingDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_my_car)
        initViews()
    }

    private fun initViews() {
        loadingDialog = LoadingDialog(this)
        initFragment()
        findViewById<ImageButton>(R.id.icon1).onClick { finishOrConfirm(false) }
        // Tapping anywhere on the row toggles the agreement checkbox, not only the box itself.
        findViewById<LinearLayout>(R.id.lin_check).onClick {
            findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
        }

        findViewById<TextView>(R.id.tv_agreement).onClick {
            CommonUtils.openLink(DataLoader.getAggrementURL() + "/activity/mycar_agreement.html",
                    this@EditMyCarActivity, "用户协议", false)
        }

        findViewById<TextView>(R.id.submit).onClick { verifyAndSubmit() }
        // The delete request is only sent from the dialog's positive button, so it always needs an
        // explicit confirmation.
        findViewById<TextView>(R.id.tv_del).onClick {
            BaseDialogBuilder(this@EditMyCarActivity)
                .setMessage("确定要删除此车辆吗？")
                .setNegativeText("取消")
                .setPositiveText("删除")
                .setCancelable(false)
                .setPositiveListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        deleteCar()
                    }
                })
                .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                .create()
                .show()
        }
    }

    /**
     * Uses showMessage and dismissProgress rather than loadingDialog. The server message is shown
     * whether or not the call succeeded, but the event and the closing only happen when
     * HttpHelper.isSuccess passes.
     */
    private fun deleteCar() {
        showMessage("删除中...")
        HttpHelper.newRequest(this)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .buildUrl("util/user_authorized/delete_mycar")
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(objectInfo: JsonObjectInfo<JsonElement>?) {
                    dismissProgress()
                    showToast(objectInfo?.getMsg())
                    if (HttpHelper.isSuccess(objectInfo)) {
                        AnalyticsTracker.reportKeyValueEvent("删除我的爱车", "来源", "我的爱车编辑页")
                        this@EditMyCarActivity.openEditMyCar(null)
                        EventBus.getDefault().post(EventHolder.EventType.MY_CAR_CHANGE)
                        // Passes true so the unsaved-changes dialog is skipped after a completed
                        // delete.
                        finishOrConfirm(true)
                    }
                }

                override fun onFailed(errMsg: String?) {
                    dismissProgress()
                    showToast(errMsg)
                }
            })
    }

    /**
     * The delete button is shown only on the license-data path. On the photo path it keeps its
     * layout default.
     */
    private fun initFragment() {
        val licenseInfo = intent.getParcelableExtra<DrvingLicenseInfo>("licenseInfo")
        if (licenseInfo != null && licenseInfo.hasData()) {//用户已拍摄完行驶证，跳转到相应的输入页面
            findViewById<TextView>(R.id.tv_del).show()//删除按钮
            findViewById<View>(R.id.layout_do_what).hide()
            showInputFragment(licenseInfo)
        } else {//跳转到拍摄行驶证的页面
            val splashFragment = MyCarPhotoFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, splashFragment).commit()
        }
    }

    /**
     * Not private, so it can be called from outside this class. Each call replaces whatever is in
     * fl_container, and a null licenseInfo is still put into the arguments.
     */
    fun showInputFragment(licenseInfo: DrvingLicenseInfo?) {
        val fragment = MyCarInputFragment()
        val bundle = Bundle()
        bundle.putParcelable("licenseInfo", licenseInfo)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    /**
     * This is null when the container holds a fragment that does not implement ValidatableForm. In
     * that case validation is skipped and no extra params are sent.
     */
    private val currentInputFragment: ValidatableForm?
        get() = supportFragmentManager.findFragmentById(R.id.fl_container) as? ValidatableForm

    /**
     * When force is false, nothing closes until the user confirms. Cancelling the dialog keeps the
     * activity open.
     */
    fun finishOrConfirm(force: Boolean) {
        if (force) {
            super.finish()
            return
        }
        BaseDialogBuilder(this)
            .setMessage("退出后将不保存已修改的信息。")
            .setTitle("确定退出编辑吗？")
            .setCancelable(false)
            .setPositiveListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    super@EditMyCarActivity.finish()
                }
            })
            .create()
            .show()
    }

    override fun onBackPressed() {
        finishOrConfirm(false)
    }

    /**
     * Checks run in a fixed order: form validation, then the agreement box, then login. The first
     * check that fails stops the flow, and only the agreement check shows its own toast here.
     */
    private fun verifyAndSubmit() {
        val form = currentInputFragment
        if (form != null && !form.validate()) return

        if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
            showToast("请同意《用户协议》")
            return
        }

        LoginManager.requireLogin(this@EditMyCarActivity) { submitEdit() }
    }

    private fun submitEdit() {
        val form = currentInputFragment
        var params: Map<String, String>? = null
        // Params stay null when no ValidatableForm is in the container.
        if (form != null) params = form.extraParams

        loadingDialog.setMessage("提交中")
        loadingDialog.show()
        val submit = findViewById<TextView>(R.id.submit)
        // Taps on submit are ignored until one of the callbacks below turns clicking back on. This
        // keeps the user from sending the same form twice.
        submit.isClickable = false
        HttpHelper.newRequest(this@EditMyCarActivity)
            .withParams(params)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .buildUrl("util/user_authorized/edit_mycar")
            .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(responseBody: JsonObject?) {
                    loadingDialog.dismiss()
                    val submit = findViewById<TextView>(R.id.submit)
                    submit.isClickable = true
                    // A missing body is treated as a failure, and the activity stays open.
                    if (responseBody == null) {
                        showToast("提交失败")
                        return
                    }
                    val baseModel = BaseModel(responseBody.toString())
                    if (baseModel.status) {
                        AnalyticsTracker.reportKeyValueEvent("我的爱车编辑页点提交", "操作", "点击提交按钮")
                        showToast("提交成功")
                        this@EditMyCarActivity.openFindFragment()
                        EventBus.getDefault().post(EventHolder.EventType.MY_CAR_CHANGE)
                        finishOrConfirm(true)
                    } else {
                        // Falls back to a generic failure text when the server gives no message.
                        showToast(baseModel.msg ?: "提交失败")
                    }
                }

                override fun onFailed(errMsg: String?) {
                    loadingDialog.dismiss()
                    // The button is re-enabled on network failure so the user can retry. The
                    // server's errMsg is not shown here.
                    val submit = findViewById<TextView>(R.id.submit)
                    submit.isClickable = true
                    showToast("提交失败")
                }
            })
    }
}
