/*
 * Base screen for pages shown in a WebView. Its title bar has a right button that works either as
 * a share button or as a call button, and a NetHintView covers the page when the main URL fails to
 * load. Subclasses call setContentView with a layout that has the expected ids, then initWebView,
 * which turns on JavaScript and registers ShareBridge as "shareSetting" and JsBridge as
 * "baseJavascript". Page script fills the share and call fields through those bridges, onClick
 * acts on whatever they last held, and share results are reported back by loading
 * "javascript:<callback>(true|false)". Lifecycle methods notify the page's AppInterface and
 * MobclickAgent, and onDestroy detaches and destroys the WebView.
 */
package com.privetor.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.privetor.activity.GetCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NoFragmentActivity;
import com.privetor.activity.R;
import com.privetor.component.NetHintView;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.Constant;
import com.privetor.util.ImageUtils;
import com.privetor.util.CommonUtils;
import com.privetor.util.share.ShareUtils;
import com.privetor.util.AnalyticsTracker;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.helper2.AppPrefs;
import com.branerio.permission.PermissionRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use NetHintView to implement bad request UI
 */
public abstract class WebViewActivity extends NoFragmentActivity {
    /**
     * The what-code for the only message shareHandler acts on.
     */
    private static final int msgShowShare = 0x01;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper. It lets ShareBridge, which runs on a bridge thread, show the
     * share button safely. Messages arriving after finish are dropped.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (msg.what == msgShowShare) {
                shareButton.setImageResource(R.drawable.share_h);
                shareButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Injected at every page start by PageClient.onPageStarted. It defines a global object whose
     * shareSettingRegister(a) passes JSON.stringify(a) to ShareBridge.checkSharable.
     */
    public final static String bridgeScript = "var Che300JSBridge={shareSettingRegister:function(a){window.shareSetting.checkSharable(JSON.stringify(a))}};";
    protected WebView webView;
    protected ProgressBar progressBar;
    private ImageButton shareButton;
    protected NetHintView netHintView;
    /**
     * Subclasses set this to the main page URL. onReceivedError compares failures against it and
     * the reload button loads it again, so it must be non-null before the first error.
     */
    protected String loadedUrl;//bad request reload

    /**
     * The share fields start empty, so hasShareUrl is false until the page registers a share.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareImgUrl = "";
    private String shareText = "";
    private String shareCallback;
    private String shareImage;
    /**
     * Set by reload so the next real page to finish clears the history, and back does not return
     * to the failed load.
     */
    private boolean clearHistoryPending;

    @Override
    public void setContentView(int layoutResID) {
        // The layout must contain leftButton, rightImagebtn and netHintView. This activity is
        // passed as the click handler for the bad-network view.
        super.setContentView(layoutResID);
        setupTitleBar("", R.drawable.left_arrow, R.drawable.share_h);
        initTopBar();//shareBtn
        netHintView = findViewById(R.id.netHintView);
        netHintView.setBadReloadClick(this);
    }

    public void loadUrl(String url) {
        // Used by JsBridge to run callback scripts. It makes no thread switch, so callers must
        // already be on the UI thread.
        webView.loadUrl(url);
    }

    private void initTopBar() {
        this.findViewById(R.id.leftButton).setOnClickListener(this);
        shareButton = (ImageButton) this.findViewById(R.id.rightImagebtn);
        // Stays hidden until a share registration with a URL, or a non-empty call number, shows
        // it.
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebView() {
        // Must run before onStart, which uses webView.
        webView = (WebView) this.findViewById(R.id.webview);
        progressBar = (ProgressBar) this.findViewById(R.id.webview_pb);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is on only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));


        WebSettings webSettings = webView.getSettings();
        // Every load goes to the network and ignores the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Two separate script objects are registered: ShareBridge only stores share settings,
        // while JsBridge carries every other native action.
        webView.addJavascriptInterface(new ShareBridge(), "shareSetting");
        webView.addJavascriptInterface(new JsBridge(this), "baseJavascript");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tells the page it became visible. The matching doOnStop call is made in onStop.
        webView.loadUrl("javascript:AppInterface.doOnStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.loadUrl("javascript:AppInterface.doOnStop()");
    }

    protected class PageClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors cancel the load instead of proceeding.
            if (handler != null) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, null, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Three kinds of URL are handled natively: the changeLocation scheme URL opens the
            // city picker for the REQUEST_CITY result, tel: links open with ACTION_VIEW, and the
            // homepage scheme URL opens NaviActivity. Returning false lets the WebView load any
            // other URL itself.
            if (url.equals("che300://changeLocation")) {
                Intent intent = new Intent();
                intent.setClass(WebViewActivity.this, GetCityActivity.class);
                startActivityForResult(intent, Constant.REQUEST_CITY);
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.equals("che300://open/native/homepage")) {
                Intent intent = new Intent(WebViewActivity.this, NaviActivity.class);
                startActivity(intent);
                return true;
            }

            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished page is told to initialise. The pending history clear skips
            // about:blank, so it waits for the real reloaded page.
            view.loadUrl("javascript:AppInterface.initWebViewDidFinishLoad()");
            if (clearHistoryPending && !url.equals("about:blank")) {
                view.clearHistory();
                clearHistoryPending = false;
            }
            Log.i("WebViewActivity", "onPageFinished: ");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String trimFailUrl = failingUrl.replaceFirst(":\\d{1,5}", "");
            String trimLoadedUrl = loadedUrl.replaceFirst(":\\d{1,5}", "");
            if (trimFailUrl.contains(trimLoadedUrl)) {
                netHintView.showBadNetView();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewActivity", "register js bridge");
            // Re-injected on each page start because every new document loses the earlier script
            // object.
            view.loadUrl("javascript:" + bridgeScript);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rightImagebtn:
                // Coupon share URLs are tracked first. When no share URL is set but a call number
                // is, the button dials instead, reporting the event only if all three event fields
                // are real values. For sharing, a base64 image takes priority over a link.
                if (CommonUtils.isNotEmpty(shareUrl) && shareUrl.contains("coupon"))
                    AnalyticsTracker.getInstance().trackCouponShare("感恩回馈大礼包");
                if (CommonUtils.isBlank(shareUrl) && !CommonUtils.isBlank(callNumber)) {
                    if (!CommonUtils.isNullOrNullString(eventName) && !CommonUtils.isNullOrNullString(eventKey) && !CommonUtils.isNullOrNullString(eventValue)) {
                        AnalyticsTracker.reportKeyValueEvent(eventName, eventKey, eventValue);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNumber));
                    startActivity(intent);
                    return;
                }
                if (!CommonUtils.isBlank(shareImage)) {
                    requestShareImage(shareImage, shareCallback);
                } else if (!CommonUtils.isBlank(shareUrl)) {
                    shareWithUrl(shareUrl, shareTitle, shareImgUrl, shareText, shareCallback);
                }
                break;
            case R.id.reload:
                // Hides the error view and marks history for clearing, so the retried load becomes
                // the first entry.
                netHintView.setVisibility(View.GONE);
                clearHistoryPending = true;
                webView.loadUrl(loadedUrl);
                break;
            default:
                break;
        }
    }

    @Nullable
    private ShareUtils.ShareListener shareListener;

    @NotNull
    private ShareUtils.ShareListener getShareListener() {
        // Built once and reused for every share. Each result callback clears shareCallback, so a
        // later share cannot call back into an earlier page function.
        if (null != shareListener) return shareListener;
        shareListener = new ShareUtils.ShareListener(this) {

            @Override
            public void onStart(SHARE_MEDIA share_media) {
                super.onStart(share_media);
                // The analytics event fires when sharing starts, not when it succeeds.
                if (!CommonUtils.isNullOrNullString(eventName) && !CommonUtils.isNullOrNullString(eventKey) && !CommonUtils.isNullOrNullString(eventValue)) {
                    AnalyticsTracker.reportKeyValueEvent(eventName, eventKey, eventValue);
                }
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                super.onResult(share_media);
                // Success passes true; cancel and error pass false. For example, callback
                // "onShared" loads "javascript:onShared(true)".
                if (!CommonUtils.isNullOrNullString(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(true)");
                }
                shareCallback = null;
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                super.onCancel(share_media);
                if (!CommonUtils.isNullOrNullString(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(false)");
                }
                shareCallback = null;
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                super.onError(platform, t);
                if (!CommonUtils.isNullOrNullString(shareCallback)) {
                    webView.loadUrl("javascript:" + shareCallback + "(false)");
                }
                shareCallback = null;
            }

            @Override
            public void onLinkCopied(String url) {
                // Copying a link is tracked with its report source and does not call the page
                // callback.
                trackReportSource(url);
            }
        };
        return shareListener;
    }

    private void trackReportSource(String url) {
        String from = null;
        // Each of the three known report-source codes maps to a fixed page label. Any other code
        // falls back to matching report names inside the copied URL, and if nothing matches, no
        // event is sent.
        switch (AppPrefs.getReportSource()) {
            case 1001:
                from = "维修保养报告页面";
                break;
            case 1002:
                from = "碰撞记录报告页面";
                break;
            case 1003:
                from = "综合车况报告页面";
                break;
            default:
                if (url.contains("maintenanceReport")) {
                    from = "维修保养报告页面";
                } else if (url.contains("insuranceReport")) {
                    from = "碰撞记录报告页面";
                } else if (url.contains("comprehensiveReport")) {
                    from = "综合车况报告页面";
                }
                break;
        }
        if (!TextUtils.isEmpty(from)) {
            new Tracker().putParam("来源", from)
                    .onEvent("点击复制链接按钮");
        }
    }

    public void shareWithUrl(String url, String title, String imgUrl, String shareText, String callback) {
        // The callback is stored before sharing so the shared listener can answer it. Called from
        // onClick and, on the UI thread, from JsBridge.invokeShare.
        this.shareCallback = callback;
        ShareUtils.shareWebLink(this, url, title, imgUrl, shareText, getShareListener());
    }

    public void requestShareImage(final String imageString, final String jsCallback) {
        this.shareCallback = jsCallback;
        // The storage permissions are requested first, and the share runs inside the callback
        // given to request.
        PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(() -> shareImage(imageString));
    }

    private void shareImage(String imageString) {
        // ImageUtils.fromBase64 turns the page's base64 text into the bitmap to share.
        ShareUtils.shareBitmap(this, ImageUtils.fromBase64(imageString), getShareListener());
    }

    private String eventName, eventKey, eventValue;
    private String callNumber;

    public void setCallButton(String callNumber, String eventName, String eventKey, String eventValue) {
        // A non-empty number switches the button to the call icon and stores the number and event.
        // An empty number hides the button but leaves the earlier number and event fields as they
        // were.
        if (CommonUtils.isNotEmpty(callNumber)) {
            shareButton.setImageResource(R.drawable.my_icon_call);
            shareButton.setVisibility(View.VISIBLE);
            this.callNumber = callNumber;
            this.eventName = eventName;
            this.eventKey = eventKey;
            this.eventValue = eventValue;
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean hasShareUrl() {
        return CommonUtils.isNotEmpty(shareUrl);
    }

    private class ShareBridge {
        @JavascriptInterface
        public void checkSharable(String json) {
            Log.d("WebViewActivity", "share json is: " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                shareUrl = jsonObject.optString("url");
                shareTitle = jsonObject.optString("title");
                shareImgUrl = jsonObject.optString("imgUrl");
                shareText = jsonObject.optString("shareText");
                shareCallback = jsonObject.optString("callback");
                shareImage = jsonObject.optString("image");
                eventName = jsonObject.optString("event");
                eventKey = jsonObject.optString("key");
                eventValue = jsonObject.optString("value");
                if (hasShareUrl()) {
                    shareHandler.obtainMessage(msgShowShare).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the title, except for URLs on the koubei series path, which use a fixed
        // name. onPause ends the same name, so both must agree.
        String name = getPageName();
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String name = getPageName();
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(this);
    }

    private String getPageName() {
        String name = getTitleText();
        if (loadedUrl != null && loadedUrl.contains("util/series/koubei")) {
            name = "车系口碑";
        }
        return name;
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy and the field is nulled, so later
        // calls see no WebView.
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
