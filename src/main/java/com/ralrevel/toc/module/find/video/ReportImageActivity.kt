/*
 * Shows image paths from the launching intent as stacked images in a WebView, then either uploads
 * the local files or closes with an empty result. onContentReady builds the HTML and picks the
 * button action, and uploadImages starts one upload per path. Each path's UploadFile is stored in
 * pathToUpload, and each finished upload's URL is stored in uploadToUrl. Once every path has a
 * URL, returnImages maps the paths to URLs and returns them to the caller. The uploading flag
 * blocks a second round until the current one completes or any upload fails.
 */
package com.ralrevel.toc.module.find.video

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.vin.UploadPicBean
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.setThrottledClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_report_image.*
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ReportImageActivity : NewBaseActivity() {
    private val list by lazy {
        intent.getStringArrayListExtra("imgs")
    }
    /**
     * Keyed by local path; a repeated path keeps only its last UploadFile, so only that upload
     * counts for it.
     */
    private val pathToUpload = hashMapOf<String, UploadFile>()
    /**
     * Filled only by success callbacks; a path counts as done once its UploadFile is a key here.
     */
    private val uploadToUrl = hashMapOf<UploadFile, String>()
    private var hasRemoteImage = false
    private var uploading = false
    override fun getLayoutResId(): Int = R.layout.activity_report_image


    override fun onContentReady() {
        setupTitleBar("截图生成预览", R.drawable.left_arrow, 0);
        setupWebView()
        var tags = ""
        list.forEach {
            if (it.startsWith("http")) {
                hasRemoteImage = true
                tags += "<img src='${TextUtils.htmlEncode(it)}'/><p/>"
            } else {
                tags += "<img src='${TextUtils.htmlEncode("file://$it")}'/><p/>"
            }
        }
        val head =
                "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=0\"/>" +
                        "<style>*{margin:0; padding:0; } img{width:100%; !important; height:auto; margin-top:10px;} iframe{width:100%; height:auto; allowfullscreen:true; frameborder:0;} " +
                        "p,span{height:auto; color:#666 !important; font-size:18px !important; line-height:1.4 !important; font-family:-apple-system,Helvetica,sans-serif;}" +
                        "</style></head><body bgcolor='#dddddd'>"
        val end = "</body></html>";
        val imgtag = head + tags + end;
        img_detail.loadDataWithBaseURL(null, imgtag, "text/html", "utf-8", null)
        if (hasRemoteImage) {
            tv_upload.text = "取消上传"
            // With any remote image, the button closes the screen with RESULT_OK and an empty
            // reportImg list, without uploading.
            tv_upload.setThrottledClickListener { returnImages(null) }
        } else {
            tv_upload.setThrottledClickListener { uploadImages() }
        }
    }


    private fun uploadImages() {
        if (uploading) {
            ToastUtil.show(this, "上传中，请稍候")
            return
        }
        uploading = true
        showMessage("上传中")
        list.forEach {
            // This is registered before its upload starts, so the completion check in onSuccess
            // can find this path's UploadFile.
            val uploadFile = UploadFile(File(it), 0)
            pathToUpload[it] = uploadFile
            QiniuUploader.uploadWithCallback(application, uploadFile, object : UploadCallback {
                override fun onSuccess(json: String) {
                    val type: Type = object : TypeToken<UploadPicBean>() {}.type
                    // UploadPicBean takes no type arguments, so the token's type is not a
                    // ParameterizedType and the removeTypeWildcards branch runs.
                    val rawType = if (type is ParameterizedType && GsonTypes.isWildcard(type)) type.rawType else GsonTypes.removeTypeWildcards(type)
                    val resp: UploadPicBean = Gson().fromJson(json, rawType)
                    // Example: domain "a/" and pic "b.jpg" give "a/b.jpg"; no separator is added.
                    val url = resp.domain + resp.pic
                    uploadToUrl[uploadFile] = url
                    // This is true only when every path maps to an UploadFile that has a URL. With
                    // two paths, the first success leaves one missing, and the second completes
                    // the set.
                    if (list.all { p -> pathToUpload[p]?.let { f -> uploadToUrl.containsKey(f) } == true }) {
                        uploading = false
                        dismissProgress()
                        returnImages(list)
                    }

                }

                override fun onProgress(bytesWritten: Float) {

                }

                override fun onFailure(exception: IOException) {
                    // A single failure clears the flag and the progress, so the user can tap to
                    // upload again.
                    uploading = false
                    dismissProgress()
                    ToastUtil.show(this@ReportImageActivity, "请重新确认上传")
                }

            })
        }
    }

    /**
     * Each path becomes its uploaded URL, or null if it has none; a null argument yields an empty
     * list.
     */
    private fun returnImages(images: ArrayList<String>?) {
        val intent = Intent()
        val urls = ArrayList<String?>()
        images?.forEach { path ->
            urls.add(pathToUpload[path]?.let { uploadToUrl[it] })
        }
        intent.putStringArrayListExtra("reportImg", urls)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun finish() {
        // This runs on every finish(), including the one in returnImages; a path that was never
        // registered passes a null UploadFile to uploadFile.
        list.forEach {
            QiniuUploader.uploadFile(application, pathToUpload[it])
        }
        super.finish()
    }

    private fun setupWebView() {
        img_detail.view.overScrollMode = View.OVER_SCROLL_ALWAYS
        img_detail.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }
        }
        img_detail.settings.run {
            allowFileAccess = true
            setAllowFileAccessFromFileURLs(false)
            setAllowUniversalAccessFromFileURLs(false)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            this.setSupportZoom(true)//支持屏幕缩放
            this.builtInZoomControls = true //是否显示缩放按钮
            useWideViewPort = true//设置此属性，可任意比例缩放大视图.
            this.setSupportMultipleWindows(false)
            this.loadWithOverviewMode = true
            this.setAppCacheEnabled(true)     // 应用可以有缓存
            this.domStorageEnabled = true
            this.javaScriptEnabled = true
            this.pluginState = WebSettings.PluginState.ON_DEMAND  // 如果页面包含第三方插件，则只有打开的时候才加载，同时只加载一个
        }
    }

    override fun onDestroy() {
        // Loading is stopped and the WebView is destroyed before the base class teardown.
        img_detail.stopLoading()
        img_detail.destroy()
        super.onDestroy()
    }
}
