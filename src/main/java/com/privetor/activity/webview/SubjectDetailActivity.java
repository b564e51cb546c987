/*
 * Shows a subject-detail page from a local html file and, each time a page finishes loading, calls
 * its getSubjectDetail function with the subject id, province id, city id and server url. The city
 * name from the intent is mapped to ids first, and a "0" id is passed as an empty string. Tapping
 * a link containing car_detail/ checks on an io thread whether the car still exists, then opens
 * the car detail screen on the main thread or shows a toast. Every other link goes to
 * CommonUtils.openLink.
 */
package com.privetor.activity.webview;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.privetor.activity.R;
import com.privetor.component.ProgressChromeClient;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.util.AnalyticsTracker;

import java.text.MessageFormat;

/**
 * 车源专题详情
 */

public class SubjectDetailActivity extends BaseWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleText("专题详情");
        initWebView();
        String city = getIntent().getStringExtra("city");
        TwoInfo cityAndProvId = Data.getCityAndProvId(city);
        String temp0 = "0";
        // A "0" id becomes an empty string, so the page receives '' rather than '0' when no
        // province or city is known.
        final String provinceId = temp0.equals(cityAndProvId.getMain()) ? "" : cityAndProvId.getMain();
        final String cityId = temp0.equals(cityAndProvId.getAttach()) ? "" : cityAndProvId.getAttach();
        webView.setWebChromeClient(new ProgressChromeClient(progressBar));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("car_detail/")) {
                    // The text after the first car_detail/ is taken as the id, so
                    // ".../car_detail/123" gives "123".
                    final String carId = url.split("car_detail/")[1];
                    rx.Observable.create(new rx.Observable.OnSubscribe() {
                        @Override
                        public void call(Object o) {
                            checkCar((rx.Subscriber<? super RestResult>) o);
                        }

                        private void checkCar(rx.Subscriber<? super RestResult> o) {
                            // checkCarExist runs on the io scheduler and its result is emitted
                            // once; the subscriber below receives it on the main thread.
                            RestResult restResult = DataLoader.getInstance(SubjectDetailActivity.this).checkCarExist(carId);
                            o.onNext(restResult);
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            RestResult restResult = (RestResult) o;
                            handleResult(restResult);
                        }

                        private void handleResult(RestResult restResult) {
                            // Success with true opens the detail screen marked fromSub, success
                            // with false shows the removed-car toast, and a failure shows the
                            // server's message.
                            if (restResult.isSuccess()) {
                                Boolean data = (Boolean) restResult.getData();
                                if (data) {
                                    AnalyticsTracker.getInstance().track("专题详情");
                                    Intent intent = new Intent(SubjectDetailActivity.this, CarDetailActivity.class);
                                    intent.putExtra("id", carId);
                                    intent.putExtra("subFlag", "fromSub");
                                    startActivity(intent);
                                } else {
                                    showToast("该车源已下架");
                                }
                            } else {
                                showToast(restResult.getMessage());
                            }

                        }
                    });
                } else {
                    CommonUtils.openLink(url, SubjectDetailActivity.this, "", false);
                }
                // Returning true for every url keeps WebView from loading any link itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish; each value passes through quoteString before being
                // placed into the getSubjectDetail call.
                webView.loadUrl(MessageFormat.format("javascript:getSubjectDetail({0},{1},{2},{3})"
                        , CommonUtils.quoteString(getIntent().getStringExtra("id"))
                        , CommonUtils.quoteString(provinceId)
                        , CommonUtils.quoteString(cityId)
                        , CommonUtils.quoteString(DataLoader.getServerURL())));
            }
        });
        // The url field holds a local page name that loadPage resolves.
        url = "subject_detail.html";
        loadPage(url, false);
    }

}
