/*
 * Shows a web page given by the "url" extra with zoom, wide viewport, JavaScript and DOM storage
 * enabled. The title comes from the "title" extra or, failing that, from the page. http: and
 * https: links load inside the web view. Other schemes are handed to an outside app, but only once
 * per screen. Downloads are passed to a viewing app and close this screen. Back walks the web
 * history before finishing.
 */
package com.privetor.activity.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.util.CommonUtils;

import java.util.List;

public class AdWebviewActivity extends WebViewActivity {
    /**
     * Empty by default; once set from the intent it wins over any page title.
     */
    private String title = "";
    private ImageButton closeButton;
    /**
     * One-shot switch: after the first outside launch, later non-web links are still kept out of
     * the web view but nothing is started.
     */
    boolean autoOpenExternal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        closeButton = (ImageButton) findViewById(R.id.btnClose);
        closeButton.setImageResource(R.drawable.nav_close);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        // May be null; in that case nothing is loaded below.
        loadedUrl = intent.getStringExtra("url");

        if (CommonUtils.isNotEmpty(intent.getStringExtra("title"))) {
            title = intent.getStringExtra("title");
        }
        initWebView();

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new ProgressChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Precedence: intent title, then the page's own title unless it contains
                // "about:blank", then the fixed fallback text.
                if (CommonUtils.isNotEmpty(AdWebviewActivity.this.title)) {
                    setTitleText(AdWebviewActivity.this.title);
                } else if (CommonUtils.isNotEmpty(title) && !title.contains("about:blank")) {
                    setTitleText(title);
                } else {
                    setTitleText("详情");
                }
                super.onReceivedTitle(view, title);
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> openDownloadUrl(url, userAgent, contentDisposition, mimetype, contentLength));
        webView.setWebViewClient(new PageClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (trackReportSource(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (canHandleIntent(getApplicationContext(), intent)) {
                        // The launch happens at most once, and an exception from startActivity is
                        // ignored. The method still returns true, so the web view never tries to
                        // load a non-web scheme.
                        if (autoOpenExternal) {
                            autoOpenExternal = false;
                            try {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
                    return true;
                } else
                    return false;
            }
        });
        if (loadedUrl != null) {
            if (!loadedUrl.startsWith("http")) {
                loadedUrl = "http://" + loadedUrl;
            }
            webView.loadUrl(loadedUrl);
        }
    }

    private void openDownloadUrl(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Hands the download URL to any app that can view it and closes this screen only on
        // success. If no app resolves, a toast is shown and the page stays.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            showToast("未找到系统浏览器下载");
        }
    }

    public boolean trackReportSource(String str) {
        return !shareImage(str);

    }

    public boolean shareImage(String shareImageUrl) {
        // Null returns false, so trackReportSource treats a null URL as non-web.
        if (shareImageUrl == null) {
            return false;
        }
        if (shareImageUrl.startsWith("http:")
                || shareImageUrl.startsWith("https:")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when at least one activity resolves the intent. A PackageManager failure counts
     * as false.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager
                    .queryIntentActivities(intent, 0);
            if (resolveInfoList.isEmpty()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btnClose finishes and then still falls through to super.onClick. btnBack returns
            // early, so super is skipped.
            case R.id.btnClose:
                finish();
                break;
            case R.id.btnBack:
                onBackPressed();
                return;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // Once the user has stepped back in history, the close button is shown so they can
            // leave without walking back through every page.
            closeButton.setVisibility(View.VISIBLE);
            webView.goBack();
        } else {
            finish();
        }
    }
}
