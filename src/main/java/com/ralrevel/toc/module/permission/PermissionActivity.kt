/*
 * Shows a list of system privileges fetched from the server, marking each row as allowed or
 * offering a button to the app's settings page. initData loads the title and items into the
 * adapter. The row converter maps each item's key through permissionMap and checks the grant state
 * with hasPermission. Because onResume refreshes the adapter, rows re-check their state when the
 * user comes back from settings.
 */
package com.ralrevel.toc.module.permission

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.data.JsonObjectInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.data.permission.PermissionInfo
import com.ralrevel.toc.data.permission.PrivilegesInfo
import com.ralrevel.toc.helper2.SettingsNavigator
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.util.ToastUtil
import kotlinx.android.synthetic.main.activity_permission.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class PermissionActivity : NewBaseActivity() {
    /**
     * Built lazily on first use from onContentReady, onResume or the network callback; each bind
     * recomputes the grant state instead of caching it.
     */
    private val adapter by lazy {
        RBAdapter<PrivilegesInfo>(this)
                .setLayoutId(R.layout.item_permission)
                .setConverter(object : ItemConverter<PrivilegesInfo> {
                    override fun convert(holder: ViewHolderHelper, info: PrivilegesInfo) {
                        holder.setText(R.id.tv_title, info.title)
                        SpanTextBuilder()
                                .appendText("${info.desc}  ")
                                .appendSpan("查看详情 >", WebLinkSpan(this@PermissionActivity, info.jump_url))
                                .applyToWithLinks(holder.findView(R.id.tv_desc))
                        // A key missing from permissionMap gives null, which becomes an empty
                        // array and so always shows the row as not allowed.
                        val permissions = permissionMap[info.key]

                        val hasPermission = hasPermission(permissions ?: arrayOf())
                        val t = holder.findView<DrawableTextView>(R.id.dt_jump)
                        if (hasPermission) {
                            t.text = "已允许"
                            t.textColor = colorOf(this@PermissionActivity, R.color.text1)
                        } else {
                            t.text = "设置"
                            t.textColor = colorOf(this@PermissionActivity, R.color.orange)
                        }
                        // Every row's button opens the app settings page, whether or not the
                        // permission is already granted.
                        t.onClick {
                            SettingsNavigator.openAppSettings(this@PermissionActivity)
                        }
                    }
                })
    }




    /**
     * Maps server item keys to the Android permissions that must all be granted; notification is
     * not a platform permission and hasPermission treats it specially.
     */
    val permissionMap = hashMapOf(
            "message_remind" to arrayOf("notification"),
            "contact" to arrayOf(Manifest.permission.READ_CONTACTS),
            "address" to arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            "camera" to arrayOf(Manifest.permission.CAMERA),
            "storage" to arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            "telephone" to arrayOf(Manifest.permission.READ_PHONE_STATE),
            "voice" to arrayOf(Manifest.permission.RECORD_AUDIO)
    )

    override fun onContentReady() {
        setupTitleBar("系统权限", R.drawable.left_arrow, -1)
        this.rv_permission.run {
            adapter = this@PermissionActivity.adapter
            layoutManager = LinearLayoutManager(this@PermissionActivity)

        }
    }

    /**
     * Refreshing re-runs the converter for every row, picking up grants changed in settings while
     * this screen was paused.
     */
    override fun onResume() {
        super.onResume()
        adapter.refresh()
    }

    override fun initData() {
        HttpHelper.newRequest(this)
                .addParams(ApiClient.commonParams())
                .setUrl("home/system_privileges")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<PermissionInfo>>() {
                    override fun onSuccess(ret: JsonObjectInfo<PermissionInfo>?) = handleResult(ret)

                    fun handleResult(ret: JsonObjectInfo<PermissionInfo>?) {
                        // On failure the server message is shown as a toast; a success with null
                        // data returns without touching the views.
                        if (!HttpHelper.isSuccess(ret)) {
                            ToastUtil.show(this@PermissionActivity, ret?.msg)
                        } else {
                            val data = ret?.data ?: return
                            tv_tip.text = data.title
                            adapter.setItems(data.privileges_info)
                            adapter.refresh()
                        }
                    }
                })
    }

    /**
     * Returns false for an empty array. If the first entry is notification, only the app's
     * notification setting counts and later entries are ignored; otherwise every entry must be
     * granted. For example, address needs both location permissions, so with only coarse location
     * granted the fold yields false.
     */
    fun hasPermission(permission: Array<String>): Boolean {
        if (permission.isEmpty()) return false
        return if (permission[0] == "notification") {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        } else {
            permission.fold(true) { b, p ->
                ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED && b
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_permission
}
