/*
 * Lists the user's used coupons (status "2") in a RefreshLayout with a header and a simple item
 * adapter. The first time the fragment becomes visible it loads page 1. Pull-to-refresh calls
 * loadCoupons(true) to replace the data, and load-more calls loadCoupons(false) to append the next
 * page. bindCouponItem fills each row from one MyCouponBean: a free-coupon block for type "1",
 * otherwise an amount block, plus the end date.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.net.HttpHelper;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.UserInfoHelper;

import java.util.ArrayList;

public class HaveUsedCouponFragment extends BaseFragment {

    private int page = 1;
    /**
     * Stays true until a response with code 1 arrives, so each time the fragment becomes visible
     * it tries the first load again.
     */
    private boolean needsLoad = true;

    @BindView(R.id.refresh)
    RefreshLayout mLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_coupon, container, false);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this, rootView);

        // Inflated with no parent and handed to the RefreshLayout as its header.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview, null);
        // Rows are drawn by bindCouponItem, and the refresh and load-more listeners both lead into
        // loadCoupons with a different flag.
        mLayout.setAdapter(new SimpleListAdapter<MyCouponBean>(getActivity()).setLayoutId(R.layout.item_coupon_used_stale).setConverter(this::bindCouponItem)).setBackToTopEnabled(false).setRefreshEnabled(true).setPageSize(10).addHeaderView(headView).removeFooterView().setRefreshListener(this::refreshCoupons).setEmptyText("您还没有已使用的优惠券").setEmptyImage(R.drawable.my_discount_coupon_default).setLoadMoreListener(this::loadMoreCoupons);

    }

    private void refreshCoupons() {
        loadCoupons(true);
    }

    private void loadMoreCoupons() {
        loadCoupons(false);
    }

    private void bindCouponItem(ViewHolderHelper holder, MyCouponBean data) {
        holder.setBackground(R.id.iv_flag, R.drawable.app_quan_used);
        holder.setText2(R.id.tv_coupon_name, data.getName());
        // "1".equals also accepts a null type, which falls to the amount branch.
        if ("1".equals(data.getType())) {
            holder.findView(R.id.ll_free).setVisibility(View.VISIBLE);
            holder.findView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.ll_free).setVisibility(View.GONE);
            holder.findView(R.id.ll_money).setVisibility(View.VISIBLE);
            holder.setText2(R.id.tv_money, data.getMinus_price());
        }
        holder.setText2(R.id.tv_end_date, "有效期至 " + CommonUtils.toDotDate(data.getEnd_date()));
    }

    @Override
    public void onRefresh2() {

    }

    @Override
    public void onFirstShow() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility triggers a page-1 load only while needsLoad is still set.
        if (isVisibleToUser && needsLoad) {
            loadCoupons(true);
        }
    }

    public void loadCoupons(final boolean refresh) {
        // Only a refresh asks for page 1. page is set only after a non-null list arrives, so a
        // failed refresh or load-more leaves paging as it was.
        final int requestPage = refresh ? 1 : page;

        // Sends the username, a device id, the requested page, the fixed status "2" and the common
        // ApiClient parameters.
        HttpHelper.newRequest(getActivity()).addParam("tel", UserInfoHelper.getUsername()).addParam("device_id", CommonUtils.getAppInfoByType(2, getContext())).addParam("page", requestPage + "").addParam("status", "2").addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT)).path("util/User_authorized/coupon_list").execute(new HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {

            @Override
            public void onSuccess(JsonArrayInfo<MyCouponBean> o) throws Exception {
                bindPage((JsonArrayInfo) o);
            }

            public void bindPage(final JsonArrayInfo<MyCouponBean> data) {
                if (data.getCode() == 1) {
                    needsLoad = false;
                    final ArrayList<MyCouponBean> list = data.getData();
                    if (list != null) {
                        // For example, a refresh asks for page 1 and success sets page to 2. The
                        // next load-more asks for 2 and success sets page to 3.
                        page = requestPage + 1;
                        if (refresh) {
                            mLayout.setData(list);
                        } else {
                            mLayout.appendData(list);
                        }
                    } else {
                        // A code of 1 with no list is treated the same as a failed load.
                        mLayout.onNetworkError();
                    }
                } else {
                    // A code other than 1 shows the server message and ends the load as a network
                    // error; page stays unchanged.
                    showToast(data.getMsg());
                    mLayout.onNetworkError();
                }
            }

            @Override
            public void onFailed(String message) {
                // Transport failures end the load the same way a bad server code does, but without
                // a toast.
                mLayout.onNetworkError();
            }
        });

    }

}
