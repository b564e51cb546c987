/*
 * Hosts two tabs, VIN scanning and driving-licence photo capture, and shows one fragment at a time
 * in fl_container. onContentReady wires the back button and both tab labels, then opens the tab
 * named by the EXTRA_TYPE extra, or the VIN tab when that extra is absent. Every tab change goes
 * through switchFragment, which records currentType, builds the fragment, restyles the tabs
 * through updateTabStyle and replaces the container. currentType is the shared state that lets a
 * click on the already-selected tab be ignored. Back closes the screen, first posting a finish
 * event when the screen was launched with openCamera.
 */
package com.ralrevel.toc.module.scan

import androidx.fragment.app.FragmentManager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.tracking.Tracker
import kotlinx.android.synthetic.main.activity_vin_scan.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 车架号扫描页面
 *
 * @PackPath   com.ralrevel.toc.module.scan.VinScanActivity
 * @Description 车架号扫描页面
 */
class VinScanActivity : NewBaseActivity() {

    /**
     * Assigned in onContentReady before the first switchFragment call, which reads it, so
     * switchFragment must not run earlier.
     */
    private lateinit var fragmentManager: FragmentManager
    private var currentType: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_vin_scan
    }

    override fun onContentReady() {
        fragmentManager = supportFragmentManager
        fl_back.onClick {
            onBackPressed()
        }

        tv_scan_vin.onClick {
            //防止重复点击
            if (currentType == TYPE_SCAN_VIN) {
                return@onClick
            }
            Tracker().putParam("来源", "切换至扫车架号tab")
                    .onEvent("车架号统一识别页-扫车架号")
            switchFragment(TYPE_SCAN_VIN)
        }

        tv_drive_license.onClick {
            //防止重复点击
            if (currentType == TYPE_DRIVE_LICENSE) {
                return@onClick
            }
            Tracker().putParam("来源", "切换至拍行驶证tab")
                    .onEvent("车架号统一识别页-拍行驶证")
            switchFragment(TYPE_DRIVE_LICENSE)
        }

        // A missing extra falls back to the VIN tab, but any other unknown value is passed to
        // switchFragment unchecked.
        val type = intent.getStringExtra(EXTRA_TYPE)
        switchFragment(type ?: TYPE_SCAN_VIN)
    }

    fun switchFragment(name: String) {
        // Read from the launching intent on every switch and defaults to empty; only the VIN
        // fragment receives it.
        val bizType = intent.getStringExtra(EXTRA_BUSINESS_TYPE) ?: ""
        currentType = name
        // Only the two type constants assign it, so any other name leaves it uninitialized and the
        // replace below throws.
        lateinit var fragment: BaseFragment
        when (name) {
            TYPE_SCAN_VIN -> fragment = VinScanFragment.createInstance(bizType)
            TYPE_DRIVE_LICENSE -> fragment = VinCameraFragment()
        }

        updateTabStyle(name)
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fl_container, fragment)
        // Allows the commit after state has been saved, at the cost that this swap can be lost if
        // the activity is later restored.
        ft.commitAllowingStateLoss()
    }

    private fun updateTabStyle(type: String) {
        when (type) {
            TYPE_SCAN_VIN -> {
                val scanVinTop = resources.getDrawable(R.drawable.img_scan_vin_selected)
                // setCompoundDrawables uses the drawable's existing bounds, so they are set first;
                // the licence icon below also takes this icon's size.
                scanVinTop.setBounds(0, 0, scanVinTop.minimumWidth, scanVinTop.minimumHeight)
                tv_scan_vin.setCompoundDrawables(null, scanVinTop, null, null)
                tv_scan_vin.textColor = resources.getColor(R.color.orange)

                val drawablePhotoScan = resources.getDrawable(R.drawable.img_photo_scan_normal)
                drawablePhotoScan.setBounds(0, 0, scanVinTop.minimumWidth, scanVinTop.minimumHeight)
                tv_drive_license.setCompoundDrawables(null, drawablePhotoScan, null, null)
                tv_drive_license.textColor = resources.getColor(R.color.white)  // 设置默认文字颜色
            }
            TYPE_DRIVE_LICENSE -> {
                val scanVinTop = resources.getDrawable(R.drawable.img_scan_vin_default)
                scanVinTop.setBounds(0, 0, scanVinTop.minimumWidth, scanVinTop.minimumHeight)
                tv_scan_vin.setCompoundDrawables(null, scanVinTop, null, null)
                tv_scan_vin.textColor = resources.getColor(R.color.white)  // 设置默认文字颜色

                val drawablePhotoScanSelected = resources.getDrawable(R.drawable.img_photo_scan_selected)
                drawablePhotoScanSelected.setBounds(0, 0, scanVinTop.minimumWidth, scanVinTop.minimumHeight)
                tv_drive_license.setCompoundDrawables(null, drawablePhotoScanSelected, null, null)
                tv_drive_license.textColor = resources.getColor(R.color.orange)
            }
        }

    }


    override fun onBackPressed() {
        if (intent.getBooleanExtra("openCamera", false)) {
            EventBus.getDefault().post(EventHolder.EventType.FINISH_VIN_DISCERN)
        }
        // super is not called, so finishing here is the entire back behaviour.
        finish()
    }

    companion object {
        const val TYPE_SCAN_VIN = "scanVin"
        const val TYPE_DRIVE_LICENSE = "driveLicense"

        const val EXTRA_TYPE = "type"
        const val EXTRA_BUSINESS_TYPE = "bussiness_type"
    }
}
