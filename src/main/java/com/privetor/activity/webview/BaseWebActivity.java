package com.privetor.activity.webview;

/**
 * Web screen that opens either a full http(s) url or one of the app's own H5 pages by name
 * ("award.html", "sell.html" ...). The page name is what remains of an open/webv/ link of the app's scheme.
 */
public abstract class BaseWebActivity extends WebViewActivity {
    private static final String LOCAL_PAGES = "file:///android_asset/";

    protected String url;

    /**
     * Loads an H5 page by name: from the app's bundled pages, or from the server when online is
     * true. The page becomes loadedUrl, so the bad-network view reloads it.
     */
    protected void loadPage(String page, boolean online) {
        loadedUrl = (online ? com.privetor.data.DataLoader.getServerURL() + "/" : LOCAL_PAGES) + page;
        webView.loadUrl(loadedUrl);
    }
}
