/*
 * Shows a pull-to-refresh list of promotion entries and opens an entry's web link when its row is
 * tapped. ButterKnife binding in onCreate fills icon1, icon2 and mLayout, which setupList needs,
 * so the order there matters. setupList builds a SimpleListAdapter whose rows are filled by
 * bindItem, sets loadData as the refresh listener and calls reload. loadData requests the list
 * through HttpHelper and hands the rows to mLayout or puts it into its network-error state.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.webview.AdWebviewActivity;
import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.OnePaymentInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;

import java.util.ArrayList;

/**
 * 1成首付页面
 */

public class OnePaymentActivity extends NoFragmentActivity {

    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.layout)
    RefreshLayout mLayout;
    /**
     * Built once in setupList from a drawable resource and shared by every row's image load.
     */
    private ImageUtils.DisplayOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_one_payment);
        // Must come before setupList, because the bound view fields are still null until this
        // call.
        ButterKnife.bind(this);
        setTitleText("1成首付");
        setupList();
    }

    private void setupList() {
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        View footView = LayoutInflater.from(this).inflate(R.layout.footview_one_payment,null);
        imageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.yicheng_huodong_default);
        // reload comes last in the chain, after the converter and refresh listener are in place.
        mLayout.setAdapter(new SimpleListAdapter<OnePaymentInfo>(this)
                .setLayoutId(R.layout.item_one_payment)
                .setConverter(this::bindItem))
                .addFooterView(footView).removeFooterView()
                .setRefreshListener(this::loadData)
                .reload();
    }

    private void bindItem(ViewHolderHelper holper, OnePaymentInfo info) {
        ImageView imageView = (ImageView) holper.findView(R.id.image);
        // The image is only loaded when the entry has a non-empty image URL; otherwise the
        // ImageView is left unchanged.
        if (info != null && CommonUtils.isNotEmpty(info.getImage()))
            ImageUtils.load(info.getImage(),imageView,imageOptions);
        // The listener is reset on each bind so a reused row view always opens the entry it
        // currently shows.
        holper.getView().setOnClickListener(v -> onItemClick(info,v));
    }

    private void onItemClick(OnePaymentInfo info, View view) {
        // Only links containing "http" anywhere are opened; a null entry or link, or any other
        // link, makes the tap do nothing.
        if (info != null && info.getLink() != null && info.getLink().contains("http")) {
            AnalyticsTracker.reportKeyValueEvent("进入1成首付商家详情页", "商家名称", info.getLink());
            startActivity(new Intent(this, AdWebviewActivity.class).putExtra("url", info.getLink()));
        }
    }

    /**
     * icon1 is the only id handled, and the generated binding sends its clicks here.
     */
    @OnClick({R.id.icon1})
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }

    public void loadData() {
        HttpHelper.newRequest(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
               .setUrl("home/ten_percents_buy_car")
               .request(new HttpHelper.ResultCallback<JsonArrayInfo<OnePaymentInfo>>() {
                   @Override
                   public void onSuccess(JsonArrayInfo<OnePaymentInfo> result) throws Exception {
                       handleResult(result);
                   }

                   public void handleResult(JsonArrayInfo<OnePaymentInfo> data) {
                       // A successful status with a null list is treated as a network error, while
                       // a failed status only shows the server message and leaves the list state
                       // as it was.
                       if (HttpHelper.isSuccess(data)) {
                           ArrayList<OnePaymentInfo> list = data.getData();
                           if (list != null) {
                               mLayout.setData(list);
                           } else {
                               mLayout.onNetworkError();
                           }
                       } else {
                           showToast(data.getMsg());
                       }
                   }

                   @Override public void onFailed(String error) {
                       // Transport failures put the list into its network-error state.
                       mLayout.onNetworkError();
                   }
               });
    }
}
