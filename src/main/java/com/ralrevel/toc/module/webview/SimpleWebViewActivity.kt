/*
 * Shows a web page inside an activity and links the page to native screens, sharing, file upload
 * and lifecycle events. onCreate fills the start-up fields from saved state or the launching
 * intent. onContentReady then creates either an X5WebView or a SystemWebView as the
 * CoreWebViewHost, registers JavaScript bridges and engine callbacks, and loads the url. The page
 * writes native state through the bridges; for example, ShareBridge fills the js_* fields that the
 * toolbar's share or call button reads later. Native results such as file picks, city or car
 * choices and share outcomes go back to the page by loading "javascript:" URLs. File uploads keep
 * one pending callback pair, which setFileUri delivers and then clears.
 */
package com.ralrevel.toc.module.webview

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import rx.functions.Action1

import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.GetCityActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.activity.webview.JsBridge2
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.ModelInfo
import com.privetor.data.TwoInfo
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.privetor.util.UiHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.share.ShareUtils
import com.privetor.event.EventHolder
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.helper2.AppPrefs
import com.ralrevel.toc.helper2.MediaPickerDialog
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.nav.RouteRequestCodes
import com.ralrevel.toc.tracking.Tracker
import com.privetor.data.DataLoader
import com.ralrevel.toc.module.webview.core.WebViewHost as CoreWebViewHost
import com.ralrevel.toc.module.webview.core.X5WebView
import com.ralrevel.toc.module.webview.core.SystemWebView
import com.ralrevel.toc.helper.RotationObserver
import com.branerio.permission.DenyListener
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.branerio.result.ActivityResultRequest
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.bean.SHARE_MEDIA

import java.io.File
import java.text.MessageFormat

import kotlinx.android.synthetic.main.activity_simple_webview.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * getContext returns the activity itself and loadUrl forwards to kt_webView, so a caller holding
 * it as a WebViewHost reaches whichever engine onContentReady created. Before that, loadUrl does
 * nothing because kt_webView is still null.
 */
class SimpleWebViewActivity : NewBaseActivity(), WebViewHost {
    /**
     * When true, back walks the web history and then closes. When false, onBackPressed only calls
     * the page's AppInterface.backWebview(), and the page decides what to do.
     */
    var jsBackHandler = true
    /**
     * When true, closeWebPage finishes the activity. When false, it only calls the page's
     * AppInterface.closeWebView().
     */
    var jsCloseHandler = true

    /**
     * Page address taken from the "url" extra or saved state. onContentReady replaces it with
     * CommonUtils.stripNativeScheme's result before loading, so the value saved in
     * onSaveInstanceState after that point is the stripped form.
     */
    private var kt_url: String? = null
    /**
     * Fixed title from the launcher. While it is non-empty, titles reported by the page in
     * onReceivedTitle are ignored.
     */
    private var kt_title: String? = null
    /**
     * Copied from the "jsonString" extra and kept across recreation through onSaveInstanceState.
     */
    var jsonString = ""
    /**
     * Holds one of the companion constants. 1 forces landscape and 2 follows the sensor in
     * onContentReady. 0 or any other value leaves requestedOrientation unspecified, which lets the
     * rotation observer be enabled.
     */
    private var kt_orientation: Int = 0

    /**
     * When true, header_rl stays hidden: setTitleText returns early, and onClick hides the header
     * again after a reload click.
     */
    private var kt_hiddenTitleBar: Boolean = false
    /**
     * When true, FLAG_FULLSCREEN is set at start and is not cleared when the device turns back to
     * portrait.
     */
    var kt_hiddenStatusBar: Boolean = false

    /**
     * Null until onContentReady creates the engine. Every use goes through "?.", so calls made
     * while it is null are skipped.
     */
    private var kt_webView: CoreWebViewHost? = null
    /**
     * Share link set by ShareBridge.checkSharable. A non-empty value is what isTokenOk checks to
     * show the share icon. It also selects the link-share branch of icon2, and a value containing
     * "coupon" adds a coupon-share tracking call.
     */
    private var js_url = ""
    /**
     * Name of a page function called with true or false once a share finishes. getShareListener
     * clears it after each outcome.
     */
    private var js_callback: String? = null
    /**
     * js_share_event, js_share_key and js_share_value are reported through AnalyticsTracker only
     * when all three pass the isNullOrNullString check, either on a dial click or when a share
     * starts.
     */
    private var js_share_event: String? = null
    private var js_share_key: String? = null
    private var js_share_value: String? = null
    /**
     * Set by setupCallButton. It is used as the whole dial Uri string as given, so it must already
     * be in a form Uri.parse and ACTION_DIAL accept.
     */
    private var js_phone: String? = null
    /**
     * Base64 image from the page. When it is present, icon2 shares this image instead of the link.
     */
    private var js_share_image: String? = null

    /**
     * Read from the "x5Core" intent extra in onContentReady and not saved in the instance state. A
     * recreated activity still gets it from its original intent.
     */
    private var useX5Core = false

    /**
     * Holds the IX5WebChromeClient callback from the matching onShowCustomView overload.
     * toggleVideoFullscreen(false) notifies it that the custom view is hidden.
     */
    var mCustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * Holds the platform WebChromeClient callback from the other onShowCustomView overload. It is
     * notified the same way on exit.
     */
    var mCustomViewCallbackX5: WebChromeClient.CustomViewCallback? = null
    /**
     * Single-Uri upload callback from openFileChooser. The chooser entry points set either this
     * one or fileUploadCallbackSecond, not both. setFileUri delivers to whichever is set and nulls
     * both.
     */
    var fileUploadCallbackFirst: ValueCallback<Uri>? = null
    /**
     * Array-style upload callback from onShowFileChooser. It receives null for a cancelled pick or
     * a one-element array for a chosen file.
     */
    var fileUploadCallbackSecond: ValueCallback<Array<Uri>>? = null
    /**
     * Output Uri for the camera photo. It is reset when a new chooser opens and is delivered when
     * the cameraRequestCode result is RESULT_OK.
     */
    var fileCamera: Uri? = null


    /**
     * Cached by getShareListener so every share reuses one listener object.
     */
    private var shareHelper: ShareUtils.ShareListener? = null

    // 城市、车型选择结果回传给 H5 的 js 回调函数名
    var resultCallback: String? = null

    override fun getTitleText(): String {
        return if (CommonUtils.isNotEmpty(kt_title)) kt_title!! else kt_url ?: ""
    }

    /**
     * js_title, js_shareImgUrl and js_shareText are filled by checkSharable and passed to
     * shareInternal when icon2 is clicked.
     */
    private var js_title: String = ""
    private var js_shareImgUrl: String = ""
    private var js_shareText: String = ""

    /**
     * Tells the page about rotation through its global orientationChanged function: 0 for portrait
     * and 1 for landscape. Landscape always goes full screen. Portrait removes full screen unless
     * the status bar was requested hidden. Other orientations change nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (!kt_hiddenStatusBar)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                kt_webView?.loadUrl("javascript:orientationChanged(0)")
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                kt_webView?.loadUrl("javascript:orientationChanged(1)")
            }
            else -> {
            }
        }
    }
    /**
     * Created on first use of orientationDetector(). onDestroy also calls it, so it may be created
     * there just to be disabled.
     */
    private val orientationDetectorLazy by lazy { RotationObserver(this) }
    private fun orientationDetector() = orientationDetectorLazy
    /**
     * Sets up the toolbar. icon1 acts as back. icon2 starts invisible until checkSharable or
     * setupCallButton shows it, and cha acts as close. On an icon2 click, coupon tracking runs
     * first. Then, when js_url is blank and a phone is set, the click dials and stops. Otherwise
     * it shares js_share_image, or the link when there is no image.
     */
    private fun setupToolbarButtons() {
        icon1.setOnClickListener { onBackPressed() }

        icon2.visibility = View.INVISIBLE
        icon2.setOnClickListener {
            if (CommonUtils.isNotEmpty(js_url) && js_url.contains("coupon")) {
                AnalyticsTracker.getInstance().trackCouponShare("感恩回馈大礼包")
            }

            // 致电商家
            if (CommonUtils.isBlank(js_url) && !CommonUtils.isBlank(js_phone)) {
                // The event is reported before the dialer opens, and only when all three analytics
                // values are present.
                if (!CommonUtils.isNullOrNullString(js_share_event) && !CommonUtils.isNullOrNullString(js_share_key) && !CommonUtils.isNullOrNullString(js_share_value)) {
                    AnalyticsTracker.reportKeyValueEvent(js_share_event, js_share_key, js_share_value)
                }
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("$js_phone"))
                startActivity(intent)
                return@setOnClickListener
            }

            // The image takes precedence, so js_url is used only when no base64 image was
            // supplied.
            if (!CommonUtils.isBlank(js_share_image)) {
                shareImage(js_share_image, js_callback)
            } else if (!CommonUtils.isBlank(js_url)) {
                shareInternal(js_url, js_title, js_shareImgUrl, js_shareText, js_callback)
            }
        }
        // The network-error view's reload button is routed to this activity's onClick.
        net_hint.setBadReloadClick(this)

        cha.setImageResource(R.drawable.nav_close)
        cha.setOnClickListener {
            closeWebPage()
        }

    }

    /**
     * For pages opened with hiddenTitleBar, a reload click first hides header_rl again. The base
     * class then handles the click as usual.
     */
    override fun onClick(view: View) {
        if (view.id.equals(com.branerio.library.R.id.reload) && kt_hiddenTitleBar) {
            header_rl.visibility = View.GONE
        }
        super.onClick(view)
    }

    /**
     * Saved state takes precedence over the intent, for example after process recreation. The
     * fields are restored before super.onCreate runs, so anything the base class starts from there
     * already sees the url, title and flags. "x5Core", "needLogin" and "needResultOk" are still
     * read from the intent later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            kt_url = savedInstanceState.getString("url")
            kt_title = savedInstanceState.getString("title")
            jsonString = savedInstanceState.getString("jsonString") ?: ""
            kt_orientation = savedInstanceState.getInt("orientation",KT_ORIENTATION_DEFAULT)
            kt_hiddenTitleBar = savedInstanceState.getBoolean("hiddenTitleBar",false)
            kt_hiddenStatusBar = savedInstanceState.getBoolean("hiddenStatusBar",false)
        } else {
            val intent = intent
            kt_url = intent.getStringExtra("url")
            kt_title = intent.getStringExtra("title")
            jsonString = intent.getStringExtra("jsonString") ?: ""

            kt_orientation = intent.getIntExtra("orientation", KT_ORIENTATION_DEFAULT)
            kt_hiddenTitleBar = intent.getBooleanExtra("hiddenTitleBar", false)
            kt_hiddenStatusBar = intent.getBooleanExtra("hiddenStatusBar", false)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Requires the page to define a global AppInterface. Without it the injected call only fails
     * inside the page.
     */
    override fun onStart() {
        super.onStart()
        kt_webView?.loadUrl("javascript:AppInterface.doOnStart()")
    }

    override fun onStop() {
        super.onStop()
        kt_webView?.loadUrl("javascript:AppInterface.doOnStop()")
    }

    /**
     * Ends the analytics page timing under the same name that onResume started, then pauses the
     * engine.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(pageName())
        kt_webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(pageName())
        kt_webView?.onResume()
    }

    /**
     * Returns the title-based name, except that any url containing "util/series/koubei" reports
     * "". For example, title "A" on ".../util/series/koubei/1" gives "".
     */
    private fun pageName():String{

        var string = getTitleText()

        kt_url?.let {
            if (it.contains("util/series/koubei")) {
                string = ""
            }
        }

        return string
    }
    /**
     * Builds the page in this order: toolbar, orientation, full screen, fixed title, engine
     * creation, bridges, callbacks, then the url check and load. An empty url shows a toast and
     * returns, so the orientation observer, header rules and page load are all skipped.
     */
    override fun onContentReady() {
        setupTitleBar("", R.drawable.left_arrow, R.drawable.share_h)

        setupToolbarButtons()

        when (kt_orientation) {
            KT_ORIENTATION_LANDSCAPE -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            KT_ORIENTATION_SENSOR -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        if(kt_hiddenStatusBar){
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        if (!CommonUtils.isBlank(kt_title)) {
            setTitleText(kt_title!!)
        }
        // The engine choice depends only on the intent, so the same engine is used after
        // recreation.
        useX5Core = intent.getBooleanExtra("x5Core", false)
        kt_webView = if (useX5Core) X5WebView(this) else SystemWebView(this)

        // Gives the engine's view the id R.id.webview so code that looks it up by that id finds
        // it.
        kt_webView?.getView()?.id = R.id.webview

        // Inserted at index 0 so any other children of fl_content are drawn above it.
        fl_content.addView(kt_webView?.getView(),0)

        /****************************************************  bridge  */
        kt_webView?.addJavascriptInterface(WebViewJsBridge(this), "baseJavascript")
        // The script that onPageStarted injects calls window.shareSetting.checkSharable, so this
        // name and that script must stay in step.
        kt_webView?.addJavascriptInterface(ShareBridge(), "shareSetting")

        // A single JumpBridge instance backs the registrations made with c below.
        val c = JumpBridge()
        kt_webView?.addJavascriptInterface(SimpleBridge(), "simpleBridge")
        kt_webView?.addJavascriptInterface(CarBaikeBridge(), "carBaike")


        kt_webView?.addJavascriptInterface(c, "JSInterface")
        kt_webView?.addJavascriptInterface(c, "")

        //历史报告
        kt_webView?.addJavascriptInterface(JsBridge2(this), "hisReportJavascript")
        /****************************************************  bridge  listener*/
        kt_webView?.setWebChromeClient(object : CoreWebViewHost.WebChromeCallback {
            // Applies only when no fixed title was given. A page title containing "about:blank",
            // or an empty one, becomes "", which hides header_rl through setTitleText.
            override fun onReceivedTitle(view: View?, title: String?) {
                if (!CommonUtils.isNotEmpty(kt_title)){
                    if (CommonUtils.isNotEmpty(title) && !title!!.contains("about:blank"))
                        setTitleText(title)
                    else
                        setTitleText("")
                }
            }

            // Legacy single-file chooser. It stores its callback, clears the array callback, and
            // lets chooseFileSource pick the source.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                fileUploadCallbackFirst = uploadMsg
                fileUploadCallbackSecond = null
                chooseFileSource(acceptType)
            }

            override fun onShowFileChooser(view: View?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: Array<String>?): Boolean {
                fileUploadCallbackFirst = null
                this@SimpleWebViewActivity.fileUploadCallbackSecond = filePathCallback
                this@SimpleWebViewActivity.fileCamera = null
                var itemStr = fileChooserParams
                if (itemStr != null && itemStr.size > 0) {
                    val item = itemStr[0]
                    if (item != null && item.contains(",")) {
                        itemStr = item.split(",".toRegex()).toTypedArray()
                    }
                }
                if (itemStr == null) {
                    pickImage()
                } else {
                    chooseFileSource(*itemStr)
                }
                return true
            }

            // At 100 the bar hides. Any lower value shows it again if hidden and updates its
            // progress.
            override fun onProgressChanged(view: View?, newProgress: Int) {
                if(progressBar==null)
                    return
                if (newProgress == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE)
                        progressBar?.visibility = View.VISIBLE
                    progressBar?.progress = newProgress
                }
            }

            // Full-screen video from the X5-typed callback. The callback is stored so
            // onHideCustomView can notify it.
            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                toggleVideoFullscreen(true, view)
                mCustomViewCallback = callback

            }

            // Same full-screen entry for the platform-typed callback, which is stored in the other
            // field.
            override fun onShowCustomView(view: View?, customViewCallback: WebChromeClient.CustomViewCallback?) {
                toggleVideoFullscreen(true, view)
                mCustomViewCallbackX5 = customViewCallback
            }

            // Leaves full screen. toggleVideoFullscreen notifies whichever callbacks were stored.
            override fun onHideCustomView() {
                toggleVideoFullscreen(false, null)
            }
        })

        // 下载交给系统浏览器处理
        kt_webView?.setDownloadListener(object : CoreWebViewHost.DownloadCallback {
            // Downloads are not handled in-app. A toast is shown first, then an ACTION_VIEW intent
            // hands the url to another app. If no activity can take it, startActivity throws and a
            // second toast is shown.
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                showToast("请使用浏览器下载")
                val uri = Uri.parse(url)
                val intent = Intent("android.intent.action.VIEW", uri)
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    showToast("未找到系统浏览器下载")
                }
            }
        })

        kt_webView?.setWebViewClient(object : CoreWebViewHost.WebViewClientCallback {
            // Returning true stops the engine from loading the url; returning false lets it load
            // normally. A null url is left to the engine.
            override fun shouldOverrideUrlLoading(view: View?, url: String?): Boolean {
                if (url == null) return false
                // Opens city selection for this exact url. The choice returns through
                // onActivityResult under Constant.REQUEST_CITY.
                if ("che300://changeLocation" == url) {
                    val intent = Intent()
                    intent.setClass(this@SimpleWebViewActivity, GetCityActivity::class.java)
                    startActivityForResult(intent, Constant.REQUEST_CITY)
                    return true
                }
                if (url.startsWith("")) {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    startActivity(intent)
                    return true
                }

                if ("che300://open/native/homepage" == url) {
                    val intent = Intent(this@SimpleWebViewActivity, NaviActivity::class.java)
                    startActivity(intent)
                    return true
                }

                if (url.contains("target=blank")) {
                    val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                    finish()
                    return true
                }

                if ("che300://open/native/back_previous_page" == url) {
                    EventBus.getDefault().post(EventHolder.EventType.FINISH_SELL_CAR)
                    kt_webView?.getView()?.postDelayed({ finish() }, 500)
                    return true
                }

                if (url.startsWith("http")) return false
                try {
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                }
                return true
            }

            // Runs on every page start. It first defines a global bridge object whose
            // shareSettingRegister(a) stringifies its argument for shareSetting.checkSharable. The
            // user values are added only when the intent has "needLogin" set to true.
            override fun onPageStarted(view: View?, url: String?, favicon: Bitmap?) {
                kt_webView?.loadUrl("javascript:var Che300JSBridge={shareSettingRegister:function(a){window.shareSetting.checkSharable(JSON.stringify(a))}};")
                val intent = getIntent()
                if (!intent.getBooleanExtra("needLogin", false)) {
                    return
                }

                val activityId = intent.getStringExtra("")

                // In MessageFormat, '' gives one quote and '{' a literal brace, so {0} is the only
                // placeholder. For example, tel "123" yields
                // javascript:(function(){window.tel='123';})();
                kt_webView?.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel=''{0}'';'}')();", DataLoader.getTel()))
                kt_webView?.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id=''{0}'';'}')();", CommonUtils.getAppInfoByType(2, this@SimpleWebViewActivity)))
                kt_webView?.loadUrl(MessageFormat.format("javascript:(function()'{'window.activity_id=''{0}'';'}')();", activityId))
            }

            // Tells the page it has loaded through AppInterface.initWebViewDidFinishLoad(), which
            // the page must define.
            override fun onPageFinished(view: View?, url: String?) {
                kt_webView?.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()")
            }

            // The bad-network view is shown only when the failing url contains kt_url. Errors from
            // other addresses do not replace the content.
            override fun onReceivedError(view: View?, errorCode: Int, description: String?, failingUrl: String?) {
                if (failingUrl != null && kt_url != null) {
                    if (failingUrl.replaceFirst("".toRegex(), "").contains(kt_url!!.replaceFirst("".toRegex(), ""))) {
                        net_hint.showBadNetView()
                    }
                }
            }
        })

        if (!CommonUtils.isNotEmpty(kt_url)) {
            showToast("网络开小差了，请检查网络！")
            return
        }

        // The rotation observer runs only when no fixed orientation was requested and the device
        // can detect orientation. Landscape or sensor requests keep it disabled.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && orientationDetector().canDetectOrientation()) {
            orientationDetector().enable()
        } else {
            orientationDetector().disable()
        }

        //根据状态切换标题的显示或者隐藏
        if(!kt_hiddenTitleBar){
            if (kt_url!!.contains("hiddenTitleBar=true")) header_rl.visibility = View.GONE
        }else{
            header_rl.visibility = View.GONE
        }

        // Only addresses starting with "http" are loaded after stripping. Anything else leaves the
        // engine without a page.
        kt_url = CommonUtils.stripNativeScheme(kt_url)
        Log.i("WebViewActivity load", kt_url)
        if (kt_url!!.startsWith("http")) kt_webView?.loadUrl(kt_url!!)

    }

    /**
     * Entering needs a non-null view. It rotates, swaps fl_content for frm_videoContainer and adds
     * the view. Leaving notifies the stored callbacks, empties the container, restores the content
     * and rotates again. Each toggle flips from the current orientation, so portrait goes to
     * landscape and back.
     */
    private fun toggleVideoFullscreen(enable: Boolean, view: View?) {
        // 判断是否要展现全屏播放视频
        if (enable) {
            if (view != null) {
                toggleScreenOrientation()

                fl_content.visibility = View.GONE
                frm_videoContainer.visibility = View.VISIBLE
                frm_videoContainer.addView(view)
            }
        } else {
            if (mCustomViewCallback != null)
                mCustomViewCallback!!.onCustomViewHidden()
            if (mCustomViewCallbackX5 != null) {
                mCustomViewCallbackX5!!.onCustomViewHidden()
            }
            frm_videoContainer.removeAllViews()
            frm_videoContainer.visibility = View.GONE
            fl_content.visibility = View.VISIBLE
            // 退出全屏播放
            toggleScreenOrientation()
        }
    }

    private fun chooseFileSource(vararg acceptType: String?) {
        for (str in acceptType) {
            if (str == null) continue
            if (str.contains("image/")) {
                openCamera()
                return
            } else if (str.contains("album/")) {
                openGallery()
                return
            }
        }
        pickImage()
    }

    /// 切换横竖屏
    fun toggleScreenOrientation() {
        val cfg = resources
        // Flips based on the current configuration: portrait becomes landscape, and anything else
        // becomes portrait. This is a fixed request, so sensor rotation no longer follows the
        // device afterwards.
        requestedOrientation = if (cfg.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Shows the picker only once the engine view exists. A null path still calls setFileUri(null)
     * so the page's pending upload is answered. A file path is passed on as a file Uri.
     */
    private fun pickImage() {
        kt_webView?.getView()?.let { view ->
            MediaPickerDialog.showMediaPicker(this, view, "both") { path ->
                if (path == null) {
                    setFileUri(null)
                    return@showMediaPicker
                }
                setFileUri(Uri.fromFile(File(path)))
            }
        }
    }

    /**
     * Asks for storage and camera permissions before capturing. On permit, the photo goes to a
     * "<millis>.jpg" file in the public DCIM folder, exposed through FileProvider. A denial
     * answers the upload with null.
     */
    private fun openCamera() {
        PermissionRequest.with(this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object :
                        PermissionCallback {
                    override fun permit() {
                        val fileName = System.currentTimeMillis().toString() + ".jpg"
                        val outputImage = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The Uri is kept in a field because a capture with EXTRA_OUTPUT writes to
                        // that Uri rather than returning it in the result data. onActivityResult
                        // delivers this stored value.
                        fileCamera = FileProvider.getUriForFile(this@SimpleWebViewActivity, "com.privetor.activity.fileprovider", outputImage)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileCamera)
                        startActivityForResult(intent, cameraRequestCode)
                    }
                }, object :
                        DenyListener {
                    override fun deny(deniedPermissions: List<String>?) {
                        setFileUri(null)
                    }
                })
    }

    private fun openGallery() {
        PermissionRequest.with(this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(
                        object :
                                PermissionCallback {
                            override fun permit() {
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                intent.type = "image/*"
                                ActivityResultRequest.with(this@SimpleWebViewActivity)
                                        .start(intent)
                                        .map { result -> result.data }
                                        .subscribe(
                                                Action1<Uri?> { uri ->
                                                    setFileUri(uri)
                                                },
                                                Action1<Throwable> { throwable ->
                                                    throwable.printStackTrace()
                                                }
                                        ).let {
                                            LifecycleScopes.bind(
                                                    it,
                                                    this@SimpleWebViewActivity
                                            )
                                        }
                            }
                        }, object :
                                DenyListener {
                            override fun deny(deniedPermissions: List<String>?) {
                                setFileUri(null)
                            }
                        }
                )
    }



    /**
     * Delivers the result to whichever callback is pending. The array callback gets null for a
     * cancel or a one-element array for a file. Both fields are then cleared, so a later call is a
     * no-op until a new chooser opens.
     */
    private fun setFileUri(result: Uri?) {
        fileUploadCallbackFirst?.onReceiveValue(result)
        if (fileUploadCallbackSecond != null) {
            if (result == null)
                fileUploadCallbackSecond?.onReceiveValue(null)
            else
                fileUploadCallbackSecond?.onReceiveValue(arrayOf(result))
        }
        fileUploadCallbackSecond = null
        fileUploadCallbackFirst = null
    }

    /**
     * Writes the same six keys that onCreate reads back from savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", kt_url)
        outState.putString("title",kt_title)
        outState.putString("jsonString",jsonString)
        outState.putInt("orientation",kt_orientation)
        outState.putBoolean("hiddenTitleBar",kt_hiddenTitleBar)
        outState.putBoolean("hiddenStatusBar",kt_hiddenStatusBar)
    }

    /**
     * hiddenTitleBar always wins. Otherwise a blank title hides header_rl, and a non-blank one
     * shows it and passes the text to the base class.
     */
    override fun setTitleText(titleText: String?) {
        if(kt_hiddenTitleBar) return
        if(CommonUtils.isBlank(titleText)){
            header_rl.visibility = View.GONE
        }else{
            header_rl.visibility = View.VISIBLE
            super.setTitleText(titleText)
        }
    }

    override fun loadUrl(url: String) {
        kt_webView?.loadUrl(url)
    }

    /**
     * Any non-OK result first answers a pending upload with null, whatever the request code, and
     * then returns. OK results are dispatched by code: camera, the two city codes, car, and
     * everything else goes to kt_resultHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            setFileUri(null)
            return
        }
        when (requestCode) {
            cameraRequestCode -> setFileUri(fileCamera)
            // Used both by the changeLocation url and by showCitySelector. The tv_city_name label
            // is updated even when no page callback is registered.
            Constant.REQUEST_CITY -> {
                var cityName = data?.getStringExtra("cityName")
                if (CommonUtils.isBlank(cityName)) {
                    cityName = ""
                }
                (findViewById<View>(R.id.tv_city_name) as TextView).text = cityName
                if (CommonUtils.isBlank(resultCallback)) return
                val selectedCity = data?.getStringExtra("cityName")
                // getCityAndProvId supplies both ids: attach becomes city_id and main becomes
                // prov_id. If building the JSON fails, json stays null and the page receives
                // callback(null). For example, callback "onCity" produces
                // javascript:onCity({"city_id":...,"city_name":...}).
                val info: TwoInfo = Data.getCityAndProvId(selectedCity)
                var json: String? = null
                try {
                    val jsonObject = JSONObject()
                    val cityId = NumberUtils.toInt(info.attach)
                    jsonObject.put("city_id", cityId)
                    jsonObject.put("prov_id", NumberUtils.toInt(info.main))
                    jsonObject.put("city_name", selectedCity)
                    jsonObject.put("prov_name", Data.getCityProvinceName(cityId) ?: "")
                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                kt_webView?.loadUrl("javascript:$resultCallback($json)")
            }
            // Same payload as Constant.REQUEST_CITY, but no label is updated.
            RouteRequestCodes.REQUEST_CITY -> {
                if (CommonUtils.isBlank(resultCallback)) return
                val selectedCity = data?.getStringExtra("cityName")
                val info: TwoInfo = Data.getCityAndProvId(selectedCity)
                var json: String? = null
                try {
                    val jsonObject = JSONObject()
                    val cityId = NumberUtils.toInt(info.attach)
                    jsonObject.put("city_id", cityId)
                    jsonObject.put("prov_id", NumberUtils.toInt(info.main))
                    jsonObject.put("city_name", selectedCity)
                    jsonObject.put("prov_name", Data.getCityProvinceName(cityId) ?: "")
                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                kt_webView?.loadUrl("javascript:$resultCallback($json)")
            }
            // Without a ModelInfo, model_id is 0 and model_name is left out, because
            // JSONObject.put with a null value removes the key. Missing brand or series extras are
            // left out the same way, while getIntExtra's default 0 is kept.
            RouteRequestCodes.REQUEST_CAR -> {
                if (CommonUtils.isBlank(resultCallback)) return
                var modelId = 0
                val brandId = data?.getIntExtra("brandId", 0)
                val seriesId = data?.getIntExtra("seriesId", 0)
                val brandName = data?.getStringExtra("brandName")
                val seriesName = data?.getStringExtra("series_name")
                val modelInfo = data?.getSerializableExtra("modelInfo") as? ModelInfo
                var json: String? = null
                var modelName: String? = null
                if (modelInfo != null) {
                    modelId = modelInfo.id
                    modelName = modelInfo.name
                }
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("brand_id", brandId)
                    jsonObject.put("series_id", seriesId)
                    jsonObject.put("model_id", modelId)
                    jsonObject.put("brand_name", brandName)
                    jsonObject.put("series_name", seriesName)
                    jsonObject.put("model_name", modelName)
                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                kt_webView?.loadUrl("javascript:$resultCallback($json)")
            }
            else -> kt_resultHandler.onActivityResult(requestCode, data)
        }
    }

    /**
     * 分享Bridge
     */
    private inner class ShareBridge {

        /**
         * JavascriptInterface methods are called on a background thread, so view changes go
         * through runOnUiThread. optString returns "" for missing keys, so each call replaces all
         * nine fields. Invalid JSON is printed and leaves the earlier values. The icon is shown
         * only when url is non-empty.
         */
        @JavascriptInterface
        fun checkSharable(json: String) {
            Log.d("WebViewActivity", "share json is: $json")
            try {
                val jsonObject = JSONObject(json)
                js_url = jsonObject.optString("url")
                js_title = jsonObject.optString("title")
                js_shareImgUrl = jsonObject.optString("imgUrl")
                js_shareText = jsonObject.optString("shareText")
                js_callback = jsonObject.optString("callback")
                js_share_image = jsonObject.optString("image")
                js_share_event = jsonObject.optString("event")
                js_share_key = jsonObject.optString("key")
                js_share_value = jsonObject.optString("value")
                if (isTokenOk()) {
                    runOnUiThread {
                        icon2.setImageResource(R.drawable.share_h)
                        icon2.visibility = View.VISIBLE
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Lets the page turn off history navigation. When skipWebBack is true, back closes the page
     * instead of going back.
     */
    inner class SimpleBridge {
        @JavascriptInterface
        fun setCanNotBack(canNotBackStr: String?) {
            skipWebBack = CommonUtils.toBooleanSafe(canNotBackStr)
        }
    }

    inner class CarBaikeBridge {

        /**
         * Opens the given url in a new instance of this activity. This instance stays on the back
         * stack.
         */
        @JavascriptInterface
        fun carBaikeJmp(url: String?) {
            val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    inner class JumpBridge {

        /**
         * Same as carBaikeJmp: opens a new instance of this activity for the url.
         */
        @JavascriptInterface
        fun jump(url: String?) {
            val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }

        @JavascriptInterface
        fun seeCarDetail(carId: String?) {
            val intent = Intent(this@SimpleWebViewActivity, CarDetailActivity::class.java)
            intent.putExtra("", carId)
            intent.putExtra("Judge", "car_detail_from_dealer_shop")
            startActivity(intent)
        }
    }

    /**
     * Set by SimpleBridge.setCanNotBack and read only by onBackPressed.
     */
    private var skipWebBack = false

    /**
     * With jsBackHandler on, back goes one step back in the web history when allowed and possible,
     * and shows cha so the user can close in one tap. With no history, or when skipped, it calls
     * closeWebPage. With jsBackHandler off, the page handles back itself.
     */
    override fun onBackPressed() {

        if (jsBackHandler) {
            if (!skipWebBack && kt_webView?.canGoBack() == true) {
                cha.visibility = View.VISIBLE

                kt_webView?.goBack()
            } else {
                closeWebPage()
            }
        } else {
            kt_webView?.loadUrl("javascript:AppInterface.backWebview()")
        }
    }

    /**
     * Either finishes the activity or asks the page's AppInterface.closeWebView() to close,
     * depending on jsCloseHandler.
     */
    private fun closeWebPage() {
        if (jsCloseHandler) {
            finish()
        } else {
            kt_webView?.loadUrl("javascript:AppInterface.closeWebView()")
        }
    }

    /**
     * With "needResultOk" set, every path through this finish reports RESULT_OK with an empty
     * Intent, set before super.finish.
     */
    override fun finish() {
        if(intent.getBooleanExtra("needResultOk", false))
            setResult(Activity.RESULT_OK, Intent())
        super.finish()
    }

    /**
     * Destroys the engine before the base class tears down. The detector is disabled even if it
     * was never enabled.
     */
    override fun onDestroy() {
        kt_webView?.destroy()
        orientationDetector().disable()
        super.onDestroy()
    }

    /**
     * Created once and cached in shareHelper. onStart reports the analytics event when all three
     * values are present. Each outcome calls js_callback with true for success or false for cancel
     * or error, then clears it so a share reports only once.
     */
    private fun getShareListener(): ShareUtils.ShareListener {
        shareHelper?.let { return it }
        shareHelper = object : ShareUtils.ShareListener(this) {
            override fun onStart(share_media: SHARE_MEDIA) {
                super.onStart(share_media)
                if (!CommonUtils.isNullOrNullString(js_share_event) && !CommonUtils.isNullOrNullString(js_share_key) && !CommonUtils.isNullOrNullString(js_share_value)) {
                    AnalyticsTracker.reportKeyValueEvent(js_share_event, js_share_key, js_share_value)
                }
            }

            override fun onResult(platform: SHARE_MEDIA) {
                super.onResult(platform)
                if (!CommonUtils.isNullOrNullString(js_callback)) {
                    kt_webView?.loadUrl("javascript:$js_callback(true)")
                }
                js_callback = null
            }

            override fun onCancel(platform: SHARE_MEDIA) {
                super.onCancel(platform)
                if (!CommonUtils.isNullOrNullString(js_callback)) {
                    kt_webView?.loadUrl("javascript:$js_callback(false)")
                }
                js_callback = null
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                super.onError(platform, t)
                if (!CommonUtils.isNullOrNullString(js_callback)) {
                    kt_webView?.loadUrl("javascript:$js_callback(false)")
                }
                js_callback = null
            }

            fun onShareUrl(shareUrl: String) {
                trackReportShare(shareUrl)
            }
        }
        return shareHelper!!
    }

    // 报告类页面分享的埋点
    private fun trackReportShare(shareUrl: String) {
        var event: String? = null
        // The stored report source decides the event first. Only sources other than the three
        // listed fall back to matching the shared url.
        when (AppPrefs.getReportSource()) {
            1001 -> event = ""
            1002 -> event = ""
            1003 -> event = ""
            else -> {
                if (shareUrl.contains("maintenanceReport")) {
                    event = ""
                } else if (shareUrl.contains("insuranceReport")) {
                    event = ""
                } else if (shareUrl.contains("comprehensiveReport")) {
                    event = ""
                }
            }
        }
        if (!TextUtils.isEmpty(event)) {
            Tracker().put("", event).track("")
        }
    }

    /**
     * The callback is stored first because the shared listener reads js_callback when the share
     * finishes.
     */
    fun shareInternal(url: String?, title: String?, imgUrl: String?, text: String?, callback: String?) {
        js_callback = callback
        ShareUtils.shareWebLink(this, url, title, imgUrl, text, getShareListener())
    }

    /**
     * The callback is stored before the permission prompt. The base64 image is decoded and shared
     * only after storage permission is granted.
     */
    fun shareImage(image: String?, callback: String?) {
        js_callback = callback
        PermissionRequest.with(this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object :
                        PermissionCallback {
                    override fun permit() {
                        ShareUtils.shareBitmap(this@SimpleWebViewActivity, ImageUtils.fromBase64(image), getShareListener())
                    }
                })
    }

    /**
     * A non-empty phone turns icon2 into a call button and overwrites the analytics fields used
     * for sharing. An empty phone hides the icon but keeps the old js_phone. The dial branch runs
     * only while js_url is blank.
     */
    fun setupCallButton(phone: String?, event: String?, key: String?, value: String?) {
        if (CommonUtils.isNotEmpty(phone)) {
            icon2.setImageResource(R.drawable.my_icon_call)
            icon2.visibility = View.VISIBLE
            js_phone = phone
            js_share_event = event
            js_share_key = key
            js_share_value = value
        } else {
            icon2.visibility = View.INVISIBLE
        }
    }

    // 标题栏右侧显示当前城市，点击进入城市选择
    fun showCitySelector(json: String?) {
        // Invalid JSON gives an empty city name and leaves resultCallback unchanged, because the
        // JSONObject constructor throws before the callback is assigned. The close button is
        // hidden and tv_right shows the city with a 14×18 dp location icon and 6 dp padding.
        // Tapping it opens GetAllCityActivity with getAll=false for Constant.REQUEST_CITY.
        var cityName: String
        try {
            val jsonObject = JSONObject(json)
            resultCallback = jsonObject.optString("callback")
            val cityInfo = jsonObject.optJSONObject("cityInfo")
            cityName = if (cityInfo != null) cityInfo.optString("city_name", "") else ""
        } catch (e: JSONException) {
            e.printStackTrace()
            cityName = ""
        }
        cha.visibility = View.GONE
        tv_right.text = cityName
        tv_right.compoundDrawablePadding = UiHelper.dpToPx(this, 6f)
        val drawable = ContextCompat.getDrawable(this, R.drawable.nav_location_black)
        drawable?.setBounds(0, 0, UiHelper.dpToPx(this, 14f), UiHelper.dpToPx(this, 18f))
        tv_right.setCompoundDrawables(drawable, null, null, null)
        tv_right.setOnClickListener {
            val intent = Intent(this@SimpleWebViewActivity, GetAllCityActivity::class.java)
            intent.putExtra("getAll", false)
            startActivityForResult(intent, Constant.REQUEST_CITY)
        }
    }

    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private val cameraRequestCode = 1001

    /**
     * Checks only that checkSharable supplied a non-empty share url.
     */
    private fun isTokenOk(): Boolean {
        return CommonUtils.isNotEmpty(js_url)
    }

    override fun getContext(): Context {
        return this
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_simple_webview
    }

    /**
     * Created with this activity and receives every OK activity result whose code is not matched
     * above.
     */
    var kt_resultHandler: TitleButtonBinder = TitleButtonBinder(this)

    /**
     * Values for the "orientation" extra, which onContentReady reads into kt_orientation.
     */
    companion object {
        const val KT_ORIENTATION_LANDSCAPE: Int = 1 //横屏

        const val KT_ORIENTATION_DEFAULT: Int = 0 //默认

        const val KT_ORIENTATION_SENSOR: Int = 2 //自动
    }

}
