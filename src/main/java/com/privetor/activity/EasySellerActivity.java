/*
 * Shows a paged, pull-to-refresh list of sellers from one endpoint, filtered by the query map
 * passed in the "loadMap" extra. setupList configures the RefreshLayout with an item layout, a
 * page size of 20, and refresh and load-more callbacks, then starts the first request. refresh and
 * loadMore both go through requestSellers, which shares the page counter with them. Tapping a
 * seller opens its detail URL in a web view.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.SellerListInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class EasySellerActivity extends NoFragmentActivity {
    @BindView(R.id.easy_seller_refresh)
    RefreshLayout mLayout;
    /**
     * Query parameters from the caller, sent with every page request.
     */
    private Map<String, String> loadParams;
    /**
     * Next page to request. It starts at 1, is reset by a refresh and advances only after a page
     * parses.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_seller);
        setupList();
    }

    public void setupList() {
        Intent intent = getIntent();
        loadParams = (Map<String, String>) intent.getSerializableExtra("loadMap");
        // Without the map nothing is bound or requested, so mLayout stays null and the title bar
        // is not set up.
        if (loadParams == null) {
            return;
        }
        setupTitleBar("车商列表", R.drawable.left_arrow, 0);
        String title = intent.getStringExtra("title");
        setTitleText(title);
        ButterKnife.bind(this);
        mLayout.setAdapter(new SimpleListAdapter<SellerListInfo>(this).setLayoutId(R.layout.item_seller).setConverter((helper, seller) -> bindItem(helper, seller)))
                .setBackToTopEnabled(false)
                .setRefreshEnabled(true)
                .setPageSize(20)
                .removeFooterView()
                .setRefreshListener(() -> refresh()).setEmptyText("非常抱歉，没有找到你想要的商家")
                .setEmptyImage(R.drawable.img_zanwu)
                .setLoadMoreListener(() -> loadMore());
        requestSellers(true);
    }

    private void refresh() {
        requestSellers(true);
    }

    private void loadMore() {
        requestSellers(false);
    }

    private void bindItem(ViewHolderHelper helper, SellerListInfo seller) {
        // Each flag counts only when it is exactly "1". Visibility is set in both directions, so
        // the row reflects only this seller whatever state its view held before.
        helper.findView(R.id.iv_item_mode).setVisibility("1".equals(seller.getIs_certified()) ? View.VISIBLE : View.GONE);
        helper.findView(R.id.top).setVisibility("1".equals(seller.getIs_top()) ? View.VISIBLE : View.GONE);
        // The brand row is hidden when the seller has no brands, rather than showing the label
        // alone.
        if (CommonUtils.isNotEmpty(seller.getOnsale_brands())) {
            helper.findView(R.id.tv_brand).setVisibility(View.VISIBLE);
            helper.setText2(R.id.tv_brand, "主营品牌：" + seller.getOnsale_brands());
        } else {
            helper.findView(R.id.tv_brand).setVisibility(View.GONE);
        }
        helper.setText2(R.id.tv_item_shop_name, seller.getDealer_name());
        helper.setText2(R.id.tv_item_shop_score, seller.getDealer_score());
        helper.setText2(R.id.tv_item_shop_credit, seller.getDealer_credit());
        helper.setText2(R.id.tv_item_onsale, seller.getOnsale_count());
        helper.setText2(R.id.tv_item_addr, seller.getAddress());
        helper.getView().setOnClickListener(v -> openShopDetail(seller, v));
    }

    private void openShopDetail(SellerListInfo seller, View v) {
        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra("url", seller.getDetail_url());
        intent.putExtra("title", "商家店铺");
        startActivity(intent);
    }

    /**
     * With refresh true, loading starts from page 1 and replaces the list. With false, it fetches
     * the current page and appends it.
     */
    public void requestSellers(boolean refresh) {
        if (refresh) {
            page = 1;
        }
        // Each call combines the caller's map, the page number and the default API parameters.
        HttpHelper.newRequest(this).params(loadParams)
                .addParam("page", page + "")
                .url("demo/PromotionStick/get_stick_list")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .enqueue(new HttpHelper.ResultCallback<JsonObjectInfo<JsonObject>>() {
                    @Override
                    public void onSuccess(JsonObjectInfo<JsonObject> result) throws Exception {
                        handleResult(result);
                    }

                    public void handleResult(JsonObjectInfo<JsonObject> json) {
                        boolean success = HttpHelper.isSuccess(json);
                        if (success) {
                            // The sellers come from the "record" array inside the response data.
                            String jsonResult = json.getData().getAsJsonArray("record").toString();
                            List<SellerListInfo> sellerList = JsonUtils.parseList(jsonResult, SellerListInfo.class);
                            // A null parse result leaves both page and the shown data unchanged,
                            // so the same page is requested next time.
                            if (sellerList != null) {
                                // Example: a refresh sets page to 1, and this success makes it 2,
                                // so the next load-more fetches page 2.
                                page++;
                                if (refresh)
                                    mLayout.setData(sellerList);
                                else
                                    mLayout.appendData(sellerList);
                            }
                        } else {
                            // A server-side failure and a transport failure both show the same
                            // network-error state.
                            mLayout.onNetworkError();
                        }
                    }

                    @Override
                    public void onFailed(String info) {
                        mLayout.onNetworkError();
                    }
                });
    }

    /**
     * Bound to the title-bar back button through EasySellerActivity_ViewBinding.
     */
    @OnClick(R.id.btn_titlebar_back1)
    public void onClick() {
        finish();
    }
}
