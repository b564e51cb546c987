/*
 * Shows a pricing configuration page in a WebView, built from the MakePriceInfo passed in the
 * "info" argument. The view is created, the WebView settings are applied, and the page URL is
 * built and loaded, all before the view is returned. A true "flag" argument resets the WebView to
 * fill its parent with zero margins. onDestroy detaches and destroys the WebView.
 */
package com.privetor.fragment.accuratedingjia;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.privetor.activity.R;
import com.privetor.data.DataLoader;
import com.privetor.data.MakePriceInfo;
import com.privetor.fragment.BaseFragment;
import com.privetor.util.CommonUtils;

public class AccurateCarConfigureFragment extends BaseFragment {
    protected WebView webView;
    protected String url;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不用缓存
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);//设置适应Html5的一些方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Always allowing mixed content lets an HTTPS page load HTTP resources. The setting
            // exists only from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Loading starts during view creation, so the settings above must already be applied when
        // this runs.
        loadConfigUrl((MakePriceInfo) getArguments().getSerializable("info"));
        if (getArguments() != null && getArguments().getBoolean("flag")) {
            // Replaces the WebView's layout params with match-parent in both directions and zero
            // margins.
            LinearLayout.LayoutParams webLayoutParams = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webLayoutParams.setMargins(0, 0, 0, 0);
            webView.setLayoutParams(webLayoutParams);
        }

        return view;
    }

    /**
     * Returns early and dismisses loadingDialog when info is null or has an empty log_id, so no
     * page loads. Otherwise it builds the configuration URL from info's fields and loads it into
     * the WebView.
     */
    public void loadConfigUrl(MakePriceInfo info) {
        if (info == null || !CommonUtils.isNotEmpty(info.getLog_id())) {
            loadingDialog.dismiss();
            return;
        }
        String registerMonth = info.getReg_year() + "-";
        // Pads a one-character month with a zero, so month "3" becomes "03" after the year and
        // hyphen, while "12" is kept as is.
        if (info.getReg_month().length() < 2) {
            registerMonth = registerMonth + "0" + info.getReg_month();
        } else {
            registerMonth = registerMonth + info.getReg_month();
        }
        String relaseDate;
        // A blank make date is passed through nullToEmpty. Any other make date is parsed loosely
        // and reformatted as year-month.
        if (CommonUtils.isBlank(info.getMake_date())) {
            relaseDate = CommonUtils.nullToEmpty(info.getMake_date());
        } else {
            relaseDate = CommonUtils.formatDateWith(CommonUtils.parseDateLoose(info.getMake_date()), "yyyy-MM");
        }
        // City, car type and colour go through Uri.encode, and a blank car type becomes an empty
        // value. Model id, mileage and transfer count are appended as they are.
        String url = DataLoader.getServerURL() + "/h5pages/H5pages/jzdjConfig?modelId=" + info.getModelInfo().getId() + "&mile=" + info.getMile() + "&regDate=" + registerMonth + "&relaseDate=" + relaseDate + "&region=" + Uri.encode(info.getCity_name()) + "&car_type=" + (CommonUtils.isBlank(info.getCar_type_name()) ? "" : Uri.encode(info.getCar_type_name())) + "&transferTimes=" + info.getTransferTimes() + "&carColor=" + Uri.encode(CommonUtils.nullToEmpty(info.getColor()));
        logInfo(url);
        webView.loadUrl(url);
    }

    @Override
    public void onFirstShow() {

    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before destroy, and the field is nulled so a
        // second call skips this block.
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
