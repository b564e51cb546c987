package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.YearMonthHelper;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

public class AboutWeActivity extends NoFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_about_we);
        setupTitleBar("关于我们", R.drawable.left_arrow, 0);
        // Every id registered here needs a matching case in onClick; an id without one falls to
        // default and the tap does nothing.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.lin_about_grade).setOnClickListener(this);
        findViewById(R.id.tv_about_description).setOnClickListener(this);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.service_protocal).setOnClickListener(this);
        findViewById(R.id.tv_argment).setOnClickListener(this);
        findViewById(R.id.tv_protocal).setOnClickListener(this);
        YearMonthHelper.setCompanyText(this, (TextView) findViewById(R.id.bottom_tv));
        ((TextView) findViewById(R.id.tv_tel)).setText(DataLoader.getTel());
        // When CommonUtils.isNullOrNullString rejects the version name, the version label keeps
        // whatever text the layout gives it.
        String versionName = CommonUtils.getVersionNameSafe(this);
        if (!CommonUtils.isNullOrNullString(versionName)) {
            // Drops the last dot-separated segment, so "3.12.7" becomes "3.12" and the label reads
            // the app name plus " v3.12". A name with no dot, or whose only dot is at index 0, is
            // kept whole because lastIndex is then -1 or 0.
            int lastIndex = versionName.lastIndexOf(".");
            if (lastIndex > 0) {
                versionName = versionName.substring(0, lastIndex);
            }

            ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " v" + versionName);

        }

    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.lin_about_grade:
                CommonUtils.rateApp(AboutWeActivity.this);
                break;
            case R.id.tv_about_description:
                Intent intent = new Intent(this, SimpleWebViewActivity.class);
                intent.putExtra("url", "https://www.carvaluation.example/activity/about_capp.html");
                startActivity(intent);
                break;
            case R.id.ll_call:
                UiHelper.callPhone(this);
                break;
            //服务协议
            case R.id.service_protocal:
                startActivity(new Intent(this, SimpleWebViewActivity.class)
                        .putExtra("url", DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement"));
                break;
            case R.id.tv_argment:
                // Only this page passes a "title" extra; the other web pages leave the title to
                // SimpleWebViewActivity.
                startActivity(new Intent(this, SimpleWebViewActivity.class)
                        .putExtra("title", "版权声明")
                        .putExtra("url", DataLoader.getServerURL() + "/h5pages/H5pages/copyRightAgreement"));
                break;
            case R.id.tv_protocal:
                startActivity(new Intent(this, SimpleWebViewActivity.class)
                        .putExtra("url", DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy"));
                break;
            default:
                break;

        }
    }
}
