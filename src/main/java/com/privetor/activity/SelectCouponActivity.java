/*
 * Lets the user choose a coupon and returns it to the caller. The "reduceCouponList" extra picks
 * one of two modes: if it is present, that list is shown as it is with refresh off and the
 * selected row is matched by position; if not, coupons are fetched page by page through
 * requestCoupons and the selected row is matched by couponId. In either mode, tapping a row or the
 * "no coupon" header sets RESULT_OK with a "couponBean" extra and finishes. That bean is a
 * BuyCouponInfo.ListInfo in the first mode and a MyCouponBean in the second, so the caller must
 * read the type that matches the extras it sent.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.IndexedListAdapter;
import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.data.pay.BuyCouponInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.UserInfoHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择优惠券
 */

public class SelectCouponActivity extends NoFragmentActivity {
    @BindView(R.id.icon1)
    ImageButton icon1;
    @BindView(R.id.icon2)
    TextView icon2;
    @BindView(R.id.layout)
    RefreshLayout mLayout;
    /**
     * The id of the coupon already chosen, from the "couponID" extra, used to mark that row in the
     * fetched list.
     */
    private String couponId;
    /**
     * Sent as business_type with every coupon-list request.
     */
    private String business;
    /**
     * The row index to mark in the caller-supplied list; -1 marks none and stays in place when the
     * extra is absent.
     */
    private int selectedPosition = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        ButterKnife.bind(this);
        setTitleText("选择优惠券");
        couponId = getIntent().getStringExtra("couponID");
        business = getIntent().getStringExtra("business");
        String s = getIntent().getStringExtra("selectedPosition");
        // The index arrives as a string and is parsed here, so a non-numeric value throws
        // NumberFormatException during onCreate.
        if (s != null) selectedPosition = Integer.parseInt(s);
        initList();
    }

    private void initList() {
        // Whether this extra exists fixes the mode for the whole screen; the header click lambda
        // captures the same value to decide which bean type to return.
        Serializable reduceCouponList = getIntent().getSerializableExtra("reduceCouponList");
        icon1.setImageResource(R.drawable.left_arrow);
        icon2.setVisibility(View.GONE);
        View headView = LayoutInflater.from(this).inflate(R.layout.headview_select_coupon, null);
        headView.setOnClickListener(v -> onNoCouponClick(reduceCouponList, v));
        if (reduceCouponList != null) {
            // An unchecked cast: the caller must put an ArrayList of BuyCouponInfo.ListInfo under
            // this key.
            ArrayList<BuyCouponInfo.ListInfo> discountMonetaryList = (ArrayList<BuyCouponInfo.ListInfo>) reduceCouponList;
            mLayout.setAdapter(new IndexedListAdapter<BuyCouponInfo.ListInfo>(this)
                    .setLayoutId(R.layout.item_coupon)
                    .setConverter(this::bindReduceItem))
                    .addHeaderView(headView).setBackToTopEnabled(false).removeFooterView()
                    .setData(discountMonetaryList);
            // The data came from the caller, so there is nothing to refresh in this mode.
            mLayout.setRefreshEnabled(false);
        } else {
            // Paged mode: setPageSize(10) with a load-more listener, and refresh and load-more
            // both go through requestCoupons.
            mLayout.setAdapter(new SimpleListAdapter<MyCouponBean>(this)
                    .setLayoutId(R.layout.item_coupon)
                    .setConverter(this::bindCouponItem))
                    .addHeaderView(headView).setBackToTopEnabled(false).setRefreshEnabled(true).setPageSize(10)
                    .removeFooterView()
                    .setRefreshListener(this::refreshCoupons)
                    .setEmptyText("您还没有未使用的优惠券")
                    .setEmptyImage(R.drawable.my_discount_coupon_default)
                    .setLoadMoreListener(this::loadMoreCoupons).reload();
        }
    }

    /**
     * A header tap returns a "no coupon" bean: position -1 in list mode and an empty coupon_id in
     * paged mode, which match the no-selection values this screen checks.
     */
    private void onNoCouponClick(Serializable reduceCouponList, View view) {
        if (reduceCouponList != null) {
            BuyCouponInfo.ListInfo bean = new BuyCouponInfo.ListInfo();
            bean.setName("不使用优惠券");
            bean.setPosition(-1);
            Intent intent = new Intent();
            intent.putExtra("couponBean", bean);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            MyCouponBean bean = new MyCouponBean();
            bean.setName("不使用优惠券");
            bean.setCoupon_id("");
            Intent intent = new Intent();
            intent.putExtra("couponBean", bean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void refreshCoupons() {
        requestCoupons(true);
    }

    private void loadMoreCoupons() {
        requestCoupons(false);
    }

    @Override
    @OnClick({R.id.icon1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
        }
    }

    private void bindReduceItem(ViewHolderHelper holper, BuyCouponInfo.ListInfo info, int position) {
        // The nested coupon supplies the shown text, but the whole ListInfo is what gets returned
        // on a tap.
        MyCouponBean couponInfo = info.getCouponInfo();
        View view = holper.findView(R.id.iv_selected);
        // position comes from the IndexedListAdapter converter and is compared with the index the
        // caller sent.
        if (position == selectedPosition) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        holper.setText2(R.id.tv_name, couponInfo.getName());
        holper.setText2(R.id.tv_money, couponInfo.getMinus_price());
        holper.setText2(R.id.tv_sub_info, "有效期至 " + CommonUtils.toDotDate(couponInfo.getEnd_date()));
        holper.getView().setOnClickListener(v -> onReduceSelected(info, v));
    }

    /**
     * Returns the tapped ListInfo and finishes; the caller receives it as the "couponBean" extra.
     */
    private void onReduceSelected(BuyCouponInfo.ListInfo buyCouponInfo, View v) {
        Intent intent = new Intent();
        intent.putExtra("couponBean", buyCouponInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void bindCouponItem(ViewHolderHelper holper, MyCouponBean info) {
        View view = holper.findView(R.id.iv_selected);
        // The isNotEmpty check keeps an empty couponId, such as the one from an earlier "no
        // coupon" choice, from marking any row.
        if (CommonUtils.isNotEmpty(couponId) && couponId.equals(info.getCoupon_id())) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        holper.setText2(R.id.tv_name, info.getName());
        View llFree = holper.findView(R.id.ll_free);
        View llMoney = holper.findView(R.id.ll_money);
        // Type "1" shows the free panel with no amount; any other value, null included, shows the
        // minus-price panel.
        if ("1".equals(info.getType())) {
            llFree.setVisibility(View.VISIBLE);
            llMoney.setVisibility(View.GONE);
        } else {
            llFree.setVisibility(View.GONE);
            llMoney.setVisibility(View.VISIBLE);
            holper.setText2(R.id.tv_money, info.getMinus_price());
        }
        holper.setText2(R.id.tv_sub_info, "有效期至 " + CommonUtils.toDotDate(info.getEnd_date()));
        holper.getView().setOnClickListener(v -> onCouponSelected(info, v));
    }

    /**
     * Returns the tapped MyCouponBean as "couponBean" with RESULT_OK and finishes.
     */
    private void onCouponSelected(MyCouponBean info, View v) {
        Intent intent = new Intent();
        intent.putExtra("couponBean", info);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * The next page to request: it starts at 1, goes back to 1 on refresh and goes up after each
     * page that arrives.
     */
    private int pageNumber = 1;

    public void requestCoupons(boolean isRefresh) {
        // For example, the first reload asks for page 1 and a successful reply moves the counter
        // to 2, a load-more then asks for page 2 and moves it to 3, and a refresh starts again
        // from 1.
        if (isRefresh) pageNumber = 1;
        HttpHelper.newRequest(this)
                .addParam("tel", UserInfoHelper.getUsername())
                .addParam("device_id", CommonUtils.getAppInfoByType(2, this))
                .addParam("page", ""+pageNumber)
                .addParam("status", "1")
                .addParam("business_type", business)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/User_authorized/coupon_list")
                .request(new HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<MyCouponBean> result) throws Exception {
                        handleResult(result);
                    }

                    public void handleResult(JsonArrayInfo<MyCouponBean> data) {
                        // Success here is a code of 1 checked directly, not HttpHelper.isSuccess.
                        if (data.getCode() == 1) {
                            ArrayList<MyCouponBean> list = data.getData();
                            if (list != null) {
                                // The counter moves on for any non-null list, an empty one
                                // included.
                                pageNumber++;
                                // isRefresh is captured from the requestCoupons call, so refresh
                                // replaces the rows and load-more appends them.
                                if (isRefresh) {
                                    mLayout.setData(list);
                                } else {
                                    mLayout.appendData(list);
                                }
                            } else {
                                mLayout.onNetworkError();
                            }
                        } else {
                            // A server-side failure shows the message and also puts the list into
                            // its error state.
                            showToast(data.getMsg());
                            mLayout.onNetworkError();
                        }
                    }

                    @Override public void onFailed(String error) {
                        mLayout.onNetworkError();
                    }
                });
    }
}
