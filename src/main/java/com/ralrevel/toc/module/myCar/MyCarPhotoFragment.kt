/*
 * A form step that captures a license photo and hands the recognized VIN data to its host edit
 * activity. A tap on the photo area starts LicenseRecognizer, and a successful result is stored in
 * licenseInfo and pushed to the host. The other link pushes whatever is stored, which may be null.
 */
package com.ralrevel.toc.module.myCar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.activity.R
import com.privetor.data.VinInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.tracking.Tracker
import org.jetbrains.anko.sdk25.coroutines.onClick

class MyCarPhotoFragment : BaseFragment(), ValidatableForm {

    /**
     * Holds the last successful recognition; it stays null until onRecognized, and errors do not
     * clear it.
     */
    private var licenseInfo: DrvingLicenseInfo? = null

    /**
     * This step adds no extra request parameters.
     */
    override val extraParams: HashMap<String, String>?
        get() = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_car_driving_lisense, container, false)
    }

    /**
     * Does nothing under any other host activity. licenseInfo is passed even when null; under
     * MyCarEditActivity as the VIN, engine and plate number it holds.
     */
    private fun sendLicenseToEditActivity() {
        (activity as? EditMyCarActivity)?.showInputFragment(licenseInfo)
        (activity as? MyCarEditActivity)?.toggle2Input(licenseInfo?.let {
            VinInfo().apply { vin = it.vin; engine_num = it.engine_num; plate_num = it.plate_num }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_2input).onClick {
            sendLicenseToEditActivity()
        }

        view.findViewById<LinearLayout>(R.id.ll_photo).onClick {
            Tracker().putParam("来源", "违章查询").onEvent("车架号统一识别页-拍行驶证")
            // activity!! requires the fragment to be attached when the click arrives.
            LicenseRecognizer.startCapture(activity!!, object : LicenseRecognizer.RecognitionCallback {
                override fun onStart() {
                    this@MyCarPhotoFragment.showMessage("正在识别，请稍候...")
                }

                override fun onRecognized(info: DrvingLicenseInfo) {
                    licenseInfo = info
                    sendLicenseToEditActivity()
                    // notifyEditActivity runs on both success and error.
                    this@MyCarPhotoFragment.notifyEditActivity()
                }

                override fun onError(msg: String, filePath: String) {
                    // The error message and file path are not shown; the user sees a fixed toast
                    // instead.
                    this@MyCarPhotoFragment.notifyEditActivity()
                    showToast("识别失败")
                }
            })
        }
    }

    override fun onFirstShow() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun validate(): Boolean {
        // With no recognition yet, this prompts for a photo; otherwise it sends the stored info to
        // the host and prompts for the remaining fields.
        if (licenseInfo == null) {
            showToast("请上传行驶证照片")
        } else {
            sendLicenseToEditActivity()
            showToast("请输入其他信息")
            return false
        }
        return false
    }
}
