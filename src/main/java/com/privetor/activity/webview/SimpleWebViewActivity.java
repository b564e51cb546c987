/*
 * Hosts a web page inside a WebView and links it to native screens in both directions. onCreate
 * reads the url, title and JSON extras and registers several JavaScript bridge objects. It also
 * installs chrome, download and page clients that handle titles, file-chooser requests, downloads
 * and links that are not http. A file-chooser request opens the camera, and onActivityResult later
 * hands the photo uri to the stored callback. City or car-model picks are sent back as a JSON
 * object to the page function named in callbackName. Flags set by scripts through the bridges
 * decide whether back and close presses are handled natively or forwarded to the page.
 */
package com.privetor.activity.webview;

import com.privetor.util.UiHelper;

import com.privetor.util.CommonUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.R;
import com.privetor.event.EventHolder;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.helper2.UserInfoHelper;

import java.io.File;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleWebViewActivity extends BaseWebActivity {

    /**
     * Set together by openCamera and read in onActivityResult: the file is checked for existence
     * and the uri is what the page receives.
     */
    Uri cameraImageUri;
    File cameraImageFile;
    String title;
    private ImageButton closeButton;
    private View titleBar;
    /**
     * When false, a back press calls the page's backWebview script instead of navigating; written
     * from script through AppJsInterface.canBack.
     */
    public boolean canBack = true;
    private boolean canClose = true;
        /**
         * Returned unchanged to the page by jumpWithJson; getStringExtra replaces this default
         * with null when the extra is absent.
         */
        private String jsonString = "";
    /**
     * Pending single-uri chooser callback from openFileChooser; filePathCallbacks below is the
     * array form from onShowFileChooser. Each is answered once and then set to null.
     */
    ValueCallback<Uri> filePathCallback;

        private static final int REQUEST_IMAGE_CAPTURE = 100;
        /**
         * Name of the page function that receives city or model picks; set by jumpWithData or
         * showCitySelector, and when empty the picks are not sent to the page.
         */
        private String callbackName = null;
        ValueCallback<Uri[]> filePathCallbacks;

        @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        closeButton = (ImageButton) findViewById(R.id.cha);
        closeButton.setImageResource(R.drawable.nav_close);
        titleBar = findViewById(R.id.title);
        closeButton.setOnClickListener(this);
        Intent intent = this.getIntent();
        url = intent.getStringExtra("url");
        title = getIntent().getStringExtra("title");
        jsonString = getIntent().getStringExtra("jsonString");
        boolean hiddenTitleBar = intent.getBooleanExtra("hiddenTitleBar", false);
        // The bar can be hidden by the extra or by the url text, but setTitleText re-checks only
        // the extra, so a bar hidden only through the url is shown again by a later non-empty
        // title.
        if (hiddenTitleBar || (url != null && url.contains("hiddenTitleBar=true"))) {
            titleBar.setVisibility(View.GONE);
        }
        if (!CommonUtils.isEmpty(title)) {
            setTitleText(title);
        }
        // initWebView runs before anything below touches webView.
        initWebView();
        // Removing the name first lets AppJsInterface take the baseJavascript slot even if an
        // object was already registered under it.
        webView.removeJavascriptInterface("baseJavascript");
        webView.addJavascriptInterface(new AppJsInterface(), "baseJavascript");
        // A single instance is exposed as both JSInterface and carDetailJS, so pages using either
        // name reach the same jump and seeCarDetail methods.
        JumpJsInterface jumpJsInterface = new JumpJsInterface();
        webView.addJavascriptInterface(new BackJsInterface(), "simpleBridge");
        webView.addJavascriptInterface(new BaikeJsInterface(), "carBaike");
        webView.addJavascriptInterface(jumpJsInterface, "JSInterface");
        webView.addJavascriptInterface(jumpJsInterface, "carDetailJS");
        webView.addJavascriptInterface(new JsBridge2(this), "hisReportJavascript");
        webView.setWebChromeClient(new ProgressChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are used only when no title extra was given; an empty or about:blank
                // page title falls back to fixed text.
                if (!CommonUtils.isNotEmpty(SimpleWebViewActivity.this.title)) {
                    if (CommonUtils.isNotEmpty(title) && !title.contains("about:blank")) {
                        setTitleText(title);
                    } else {
                        setTitleText("详情");
                    }
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            @Keep
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The older single-file path opens the camera directly, without the permission
                // request used by onShowFileChooser.
                filePathCallback = uploadMsg;
                openCamera();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, FileChooserParams fileChooserParams) {
                SimpleWebViewActivity.this.filePathCallbacks = filePathCallbacks;
                // open the camera once storage and camera permissions are granted; refused, the page gets no file
                com.branerio.permission.PermissionRequest.with(SimpleWebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(() -> openCamera(), denied -> clearFileCallbacks());
                // Returning true tells WebView the app owns the callback, which is later answered
                // by onActivityResult or clearFileCallbacks.
                return true;
            }

        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an external viewer through ACTION_VIEW; when no app
                // resolves the intent, startActivity throws and a second toast is shown.
                showToast("请使用浏览器下载");
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("未找到系统浏览器下载");
                }
            }
        });
        // With an empty url a toast is shown, no page client is installed and nothing is loaded.
        if (!CommonUtils.isNotEmpty(url)) {
            showToast("网络开小差了，请检查网络！");
        } else {
            webView.setWebViewClient(new PageClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only urls the base PageClient does not consume reach these branches; plain
                    // http(s) links return false so WebView loads them itself, and every other
                    // branch returns true.
                    if (!super.shouldOverrideUrlLoading(view, url)) {
                        // A target=blank link opens in a new instance of this screen and this one
                        // finishes, so the new page replaces it.
                        if (url.contains("target=blank")) {
                            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            finish();
                        } else if (url.equals("che300://open/native/back_previous_page")) {
                            // The finish event is posted first, and this screen finishes 500 ms
                            // later through a Handler on the main looper.
                            org.greenrobot.eventbus.EventBus.getDefault().post(EventHolder.EventType.FINISH_SELL_CAR);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SimpleWebViewActivity.this.finish();
                                }
                            }, 500);
                        } else if (!url.startsWith("http")) {
                            // 跳转外链
                            try {
                                // Other schemes go to whatever app handles them; a failure is
                                // swallowed, and true is still returned so WebView does not try to
                                // load the url.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    Intent intent = getIntent();
                    // With needLogin set, each page start injects three globals. In MessageFormat
                    // a doubled quote gives a literal quote and a quoted brace a literal brace, so
                    // username 138 yields javascript:(function(){window.tel='138';})();
                    boolean needLogin = intent.getBooleanExtra("needLogin", false);
                    if (needLogin) {
                        String id = getIntent().getStringExtra("id");
                        view.loadUrl(MessageFormat.format("javascript:(function()'{'window.tel=''{0}'';'}')();", UserInfoHelper.getUsername()));
                        view.loadUrl(MessageFormat.format("javascript:(function()'{'window.device_id=''{0}'';'}')();", CommonUtils.getAppInfoByType(2, SimpleWebViewActivity.this)));
                        view.loadUrl(MessageFormat.format("javascript:(function()'{'window.activity_id=''{0}'';'}')();", id));
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i("WebViewActivity", "onPageFinished: ");
                }
            });
            // After stripNativeScheme, http urls load directly; anything else is a local page name
            // whose query is dropped, so "page.html?a=1" is passed to loadPage as "page.html".
            url = CommonUtils.stripNativeScheme(this.url);
            Log.i("WebViewActivity load", url);
            if (url.startsWith("http")) {
                webView.loadUrl(url);
            } else {
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"));
                }
                loadPage(url, false);
            }
        }

    }


    //设置导航栏标题
    @Override
    public void setTitleText(String title) {
        // The bar is left alone when the extra hides it; otherwise an empty title hides it and a
        // non-empty one shows it with the text.
        if (!getIntent().getBooleanExtra("hiddenTitleBar", false)) {
            if (CommonUtils.isEmpty(title)) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                super.setTitleText(title);
            }
        }
    }

    //打开相机
    final void openCamera() {
        // Without mounted external storage only a toast is shown and no capture starts.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "手机存储不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // The name comes from the millisecond clock, and any existing file at that path is deleted
        // so a leftover file is not mistaken for the new photo when onActivityResult checks
        // existence.
        String picName = System.currentTimeMillis() + ".jpg";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cha300/temp/" + picName;
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        cameraImageFile = file;
        // The camera app writes to this FileProvider uri through EXTRA_OUTPUT, so the result
        // Intent is not needed to find the photo.
        cameraImageUri = FileProvider.getUriForFile(this, "com.privetor.activity.fileprovider", file);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(getImageByCamera, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results reach both switches; a capture result does nothing in the first switch
        // and is handled by the second.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    break;
                case Constant.REQUEST_CITY: {
                    // The title-bar city text is updated even when no page callback is waiting; an
                    // empty name shows the nationwide fallback text.
                    String cityName = data.getStringExtra("cityName");
                    ((TextView) findViewById(R.id.tv_city_bar)).setText(CommonUtils.isEmpty(cityName) ? "全国" : cityName);
                    if (CommonUtils.isEmpty(callbackName)) {
                        return;//外面H5 选择城市，定位使用
                    }

                    // The JSON is built from parsed province and city ids plus names. If a put
                    // throws, jsonObject becomes null and the call reads callbackName(null);
                    // otherwise a callback onCity receives javascript:onCity({"city_id":...}).
                    TwoInfo cityAndProvId = Data.getCityAndProvId(cityName);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        int city_id = NumberUtils.parseInt(cityAndProvId.getAttach());
                        jsonObject.put("city_id", city_id);
                        jsonObject.put("prov_id", NumberUtils.parseInt(cityAndProvId.getMain()));
                        jsonObject.put("city_name", cityName);
                        String cityProvinceName = Data.getCityProvinceName(city_id);
                        if (cityProvinceName == null) cityProvinceName = "全国";
                        jsonObject.put("prov_name", cityProvinceName);
                    } catch (JSONException e) {
                        jsonObject = null;
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:" + callbackName + "(" + jsonObject + ")");
                }
                break;
                // Request 101 returns a car-model pick; missing ints default to 0, and without
                // modelInfo model_id is 0 while JSONObject.put with a null name removes that key
                // instead of writing null.
                case 101: {

                    if (CommonUtils.isEmpty(callbackName)) {
                        return;//外面H5 选择车型品牌，选择车系
                    }
                    int brandInt = data.getIntExtra("brandId", 0);
                    int serisesId = data.getIntExtra("seriesId", 0);
                    String brandName = data.getStringExtra("brandName");
                    String series_name = data.getStringExtra("series_name");
                    ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    int modelInt = 0;
                    String modelName = null;
                    if (modelInfo != null) {
                        modelInt = modelInfo.getId();
                        modelName = modelInfo.getName();
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("brand_id", brandInt);
                        jsonObject.put("series_id", serisesId);
                        jsonObject.put("model_id", modelInt);
                        jsonObject.put("brand_name", brandName);
                        jsonObject.put("series_name", series_name);
                        jsonObject.put("model_name", modelName);
                    } catch (JSONException e) {
                        jsonObject = null;
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:" + callbackName + "(" + jsonObject + ")");
                }
                break;
            }

            // The photo is delivered only if the file now exists; otherwise every pending callback
            // receives null.
            if (filePathCallback != null || filePathCallbacks != null) {
                // the captured photo is delivered through the camera's target uri
                switch (requestCode) {
                    case REQUEST_IMAGE_CAPTURE:
                        if (!cameraImageFile.exists()) {
                            clearFileCallbacks();
                            break;
                        }
                        if (cameraImageUri == null) {
                            clearFileCallbacks();
                        } else {
                            if (filePathCallbacks != null) {
                                filePathCallbacks.onReceiveValue(new Uri[]{cameraImageUri});
                                filePathCallbacks = null;
                            }
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(cameraImageUri);
                                filePathCallback = null;
                            }
                        }
                        break;
                }

            }
        } else if (filePathCallback != null || filePathCallbacks != null) {
            // A cancelled or failed result for any request also answers pending chooser callbacks
            // with null, so the page's chooser is released.
            clearFileCallbacks();
        }
    }

    /**
     * Answers each pending callback with null once and clears it, so a later chooser request
     * starts with no stale callback.
     */
    private void clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.cha:
                closeActivity();
                break;
            default:
                super.onClick(view);
                break;
        }

    }

    /**
     * Written from script through simpleBridge; when true, a back press closes the screen instead
     * of going back in WebView history.
     */
    private boolean canNotBack;

    class BackJsInterface {
        @JavascriptInterface
        public void setCanNotBack(String canNotBackStr) {
            canNotBack = CommonUtils.toBooleanSafe(canNotBackStr);
        }
    }

    class JumpJsInterface {
        @JavascriptInterface
        public void jump(String url) {
            // Opens the url in a new instance of this screen and, unlike target=blank links, keeps
            // this one open.
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        //app分享车源  跳转车源详情 id
        @JavascriptInterface
        public void seeCarDetail(String id) {
            // An analytics event is tracked before the car detail screen opens with the given id.
            AnalyticsTracker.getInstance().track("商家店铺页");
            Intent intent = new Intent(SimpleWebViewActivity.this, CarDetailActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }


    class BaikeJsInterface {

        @JavascriptInterface
        public void carBaikeJmp(String url) {
            Intent intent = new Intent(SimpleWebViewActivity.this, SimpleWebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }


    class AppJsInterface extends JsBridge {

        @JavascriptInterface
        public void canBack(boolean canBack) {
            // JavaScript interface methods run on a WebView background thread, so these flags are
            // written off the UI thread and read later in onBackPressed and closeActivity.
            SimpleWebViewActivity.this.canBack = canBack;
        }

        @JavascriptInterface
        public void canClose(boolean canClose) {
            SimpleWebViewActivity.this.canClose = canClose;
        }

        @Override
        @JavascriptInterface
        public void jumpWithData(String data) {
            // The callback name is taken from the nested data object and stored before the base
            // handling runs, so a pick returning through onActivityResult finds it.
            String s = JsonUtils.getString2(data, "data");
            if (!CommonUtils.isEmpty(s)) {
                callbackName = JsonUtils.getString2(s, "callBack");
            }
            super.jumpWithData(data);
        }

        @JavascriptInterface
        public String jumpWithJson() {
            return jsonString;
        }

        public AppJsInterface() {
            super(SimpleWebViewActivity.this);
        }

        @JavascriptInterface
        public void addCitySelector(final String jsonString) {
            // Views may only be changed on the UI thread, so the selector setup is posted there
            // from the bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCitySelector(jsonString);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Three outcomes: the page handles back when canBack is false; otherwise WebView history
        // goes back unless canNotBack is set or there is none, in which case closeActivity runs.
        if (!canBack) {
            webView.loadUrl("javascript:AppInterface.backWebview()");
        } else {
            if (!canNotBack && webView.canGoBack()) {
                // The close button is shown once the user has gone back at least one page, giving
                // a direct way out of the history.
                closeButton.setVisibility(View.VISIBLE);
                webView.goBack();
            } else {
                closeActivity();
            }
        }
    }

    private void closeActivity() {
        // When canClose is false the page's closeWebView script decides what happens and the
        // screen stays open.
        if (!canClose) {
            webView.loadUrl("javascript:AppInterface.closeWebView()");
        } else {
            finish();
        }
    }

    @Override
    public String getTitleText() {
        // Falls back to the url when no title extra was given.
        return CommonUtils.isNotEmpty(title) ? title : url;
    }

    // shows the city picker in the title bar and remembers the H5 callback
    public void showCitySelector(String jsonString) {
        // The city name defaults to the fixed fallback city when cityInfo is absent or the JSON is
        // invalid; if parsing throws, callbackName keeps its earlier value.
        String city = "南京";
        try {
            JSONObject info = new JSONObject(jsonString);
            callbackName = info.optString("callback");
            JSONObject cityInfo = info.optJSONObject("cityInfo");
            if (cityInfo != null) {
                city = cityInfo.optString("city_name", "南京");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The close button is hidden and the city text gets a 14 by 18 dp location icon with 6 dp
        // padding.
        closeButton.setVisibility(View.GONE);
        final TextView cityTv = (TextView) findViewById(R.id.tv_city_bar);
        cityTv.setText(city);
        cityTv.setCompoundDrawablePadding(UiHelper.dpToPx(SimpleWebViewActivity.this, 6));
        Drawable d_location = ContextCompat.getDrawable(SimpleWebViewActivity.this, R.drawable.nav_location_black);
        d_location.setBounds(0, 0, UiHelper.dpToPx(SimpleWebViewActivity.this, 14), UiHelper.dpToPx(SimpleWebViewActivity.this, 18));
        cityTv.setCompoundDrawables(d_location, null, null, null);
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city list is opened with getAll false, and its pick returns to
                // onActivityResult as REQUEST_CITY.
                Intent intent = new Intent(SimpleWebViewActivity.this, GetAllCityActivity.class);
                intent.putExtra("getAll", false);
                startActivityForResult(intent, Constant.REQUEST_CITY);
            }
        });

    }
}
