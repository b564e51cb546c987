/*
 * Shows a car configuration web page. onCreate reads a BaseAssessInfo from the "info" extra,
 * builds a URL from its model, mileage, registration date and city, and loads that URL in a
 * WebView whose page progress drives a ProgressBar. The back view finishes the activity, and
 * onDestroy detaches and destroys the WebView.
 */
package com.privetor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.privetor.component.LoadingDialog;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.ralrevel.toc.util.NumberUtils;

/**
 * 车配置信息web界面
 */
public class CarConfigureActivity extends NoFragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_configure);
		setupTitleBar("\u8f66\u8f86\u914d\u7f6e", R.drawable.left_arrow, 0);
		findViewById(R.id.back).setOnClickListener(this);

		initWebView();
		loadingDialog = new LoadingDialog(this);
		// The "info" extra must be present. If it is missing, this is null and building the URL
		// throws a NullPointerException.
		BaseAssessInfo baseAssessInfo = (BaseAssessInfo) getIntent().getSerializableExtra("info");
		// Values are concatenated into the query as they are, the city name URL-encoded. The city
		// is converted with NumberUtils.toInt before its name is looked up.
		String url = DataLoader.getServerURL() + "/modelConfigure/modelConfigure/new_simple_c?modelId=" + baseAssessInfo.getModel()+"&mile="+baseAssessInfo.getMile()+"&regDate="+baseAssessInfo.getRegDate()+"&region="+ Uri.encode(Data.getCityName(NumberUtils.toInt(baseAssessInfo.getCity())));
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
		}
	}


	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.webvwiew_progress);
		ProgressChromeClient progressChromeClient = new ProgressChromeClient(progressBar);
		webView.setWebChromeClient(progressChromeClient);
		WebSettings settings = webView.getSettings();
		// The page is always fetched from the network, and JavaScript is enabled for it.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
	}
	@Override
	public void onDestroy() {
		if (webView != null) {
			// Removed from its parent before destroy, so the destroyed WebView is no longer in the
			// hierarchy. webView is then nulled, so a repeated onDestroy skips this block.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
