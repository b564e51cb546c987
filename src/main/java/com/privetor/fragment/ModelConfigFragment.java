/*
 * Shows the server's configuration page for a model in a WebView. The page is loaded once the view
 * is made, using three fragment arguments, and the WebView is torn down when the fragment is
 * destroyed.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.DataLoader;

/**
 * 车辆配置 tab of the older valuation result: the server's configuration page of the model (the
 * page CarConfigureActivity shows), for the modelId, milesStr and registerDate arguments.
 */
public class ModelConfigFragment extends BaseFragment {
    private WebView webView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_model_config, container, false);
    }

    @Override
    public void initViews() {
        webView = (WebView) rootView.findViewById(R.id.webview);
        // The layout's progress bar follows the page load through the chrome client.
        webView.setWebChromeClient(new ProgressChromeClient((ProgressBar) rootView.findViewById(R.id.webvwiew_progress)));
        WebSettings settings = webView.getSettings();
        // The page is never served from cache, so each open fetches it again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        Bundle args = getArguments();
        // modelId is read with getInt, so a missing key puts 0 in the URL, while a missing
        // milesStr or registerDate puts the text null.
        webView.loadUrl(DataLoader.getServerURL() + "/modelConfigure/modelConfigure/new_simple_c?modelId=" + args.getInt("modelId")
                + "&mile=" + args.getString("milesStr") + "&regDate=" + args.getString("registerDate"));
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of its parent before destroy, then nulled so a repeated
            // onDestroy skips it.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
