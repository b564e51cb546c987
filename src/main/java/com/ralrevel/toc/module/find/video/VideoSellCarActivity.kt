/*
 * Publishes a recorded video as a car-for-sale post, with a form built in code. publish checks the
 * video file, description and city in order; uploadVideo sends the file with QiniuUploader and
 * shows progress in the loading dialog; saveTopic then posts the video URL and form values to the
 * category given by the extra. A success returns RESULT_OK with the city name and closes the
 * activity; any failure keeps the activity open with a toast.
 */
package com.ralrevel.toc.module.find.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privetor.activity.BaseActivity
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.ToastUtil
import java.io.File
import java.io.IOException

/**
 * 视频卖车发布：拍好的视频（videoPath）+ 车型描述、价格、城市，上传视频后发到 category 栏目。
 * 成功后返回 cityName
 */
class VideoSellCarActivity : BaseActivity() {

    /**
     * The same dialog shows upload progress and stays up through the saveTopic request.
     */
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var descInput: EditText
    private lateinit var priceInput: EditText
    private lateinit var cityInput: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        root.addView(TextView(this).apply { text = "视频卖车" })
        descInput = EditText(this).apply { hint = "车型及车况描述" }
        priceInput = EditText(this).apply {
            hint = "期望售价（万元）"
            // Numbers with a decimal point are allowed, for prices in units of ten thousand.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        cityInput = EditText(this).apply {
            hint = "所在城市"
            // The city is prefilled with the saved home-page city name, or left empty when it is
            // missing.
            setText(PrefsUtil.getString(this@VideoSellCarActivity, "HomeLeftTopCityName") ?: "")
        }
        root.addView(descInput)
        root.addView(priceInput)
        root.addView(cityInput)
        root.addView(Button(this).apply {
            text = "发布"
            setOnClickListener { publish() }
        })
        setContentView(root)
    }

    private fun publish() {
        // The video path is read at publish time and is checked to exist as a file on disk.
        val videoPath = intent.getStringExtra("videoPath")
        val desc = descInput.text.toString().trim()
        val city = cityInput.text.toString().trim()
        when {
            // Checks run in this order and only the first problem is shown.
            videoPath.isNullOrEmpty() || !File(videoPath).exists() -> ToastUtil.show(this, "视频不存在，请重新拍摄")
            desc.isEmpty() -> ToastUtil.show(this, "请填写车型及车况描述")
            city.isEmpty() -> ToastUtil.show(this, "请填写所在城市")
            else -> uploadVideo(File(videoPath), desc, city)
        }
    }

    private fun uploadVideo(file: File, desc: String, city: String) {
        loadingDialog.setMessage("视频上传中")
        loadingDialog.show()
        // The upload passes fileType = 3.
        QiniuUploader.uploadWithCallback(application, UploadFile(file, fileType = 3), object : UploadCallback {
            override fun onProgress(progress: Float) {
                // Example: progress 0.42 shows "视频上传中 42%".
                loadingDialog.setMessage("视频上传中 ${(progress * 100).toInt()}%")
            }

            override fun onSuccess(json: String) {
                // The video URL is the upload result's domain followed by its pic path.
                val bean = Gson().fromJson(json, UploadPicBean::class.java)
                saveTopic(bean.domain + bean.pic, desc, city)
            }

            override fun onFailure(e: IOException) {
                loadingDialog.dismiss()
                ToastUtil.show(this@VideoSellCarActivity, "视频上传失败，请重试")
            }
        })
    }

    /**
     * The description is sent as both title and content; a missing category extra sends an empty
     * string.
     */
    private fun saveTopic(videoUrl: String, desc: String, city: String) {
        HttpHelper.newRequest(this)
            .setUrl("topic_authorized/save_topic")
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT_TYPE))
            .addParam("category_id", intent.getStringExtra("category") ?: "")
            .addParam("title", desc)
            .addParam("content", desc)
            .addParam("video", videoUrl)
            .addParam("price", priceInput.text.toString().trim())
            .addParam("city_name", city)
            .post(object : HttpHelper.ResultCallback<JsonObject>() {
                override fun onSuccess(result: JsonObject?) {
                    loadingDialog.dismiss()
                    val model = BaseModel(result?.toString())
                    // A false status shows the server message and keeps the form.
                    if (!model.status) {
                        ToastUtil.show(this@VideoSellCarActivity, model.msg)
                        return
                    }
                    // The caller gets the city that was actually posted.
                    setResult(Activity.RESULT_OK, Intent().putExtra("cityName", city))
                    finish()
                }

                override fun onFailed(msg: String?) {
                    loadingDialog.dismiss()
                    ToastUtil.show(this@VideoSellCarActivity, msg)
                }
            })
    }
}
