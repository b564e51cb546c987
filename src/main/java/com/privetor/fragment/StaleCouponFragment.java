/*
 * Shows the user's expired coupons (status "3") in a paged pull-to-refresh list. initViews sets up
 * the RefreshLayout with an adapter whose rows are filled by bindCouponItem, and it routes
 * pull-to-refresh and load-more to loadCoupons with true or false. The first load starts when the
 * fragment becomes visible. It is retried on each later visible hint until a reply with code 1
 * arrives. A successful reply either replaces or extends the list and moves page past the page it
 * asked for.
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

public class StaleCouponFragment extends BaseFragment {

    /**
     * Assigned by ButterKnife.bind in initViews. It holds the adapter, the empty state and the
     * paging callbacks, so it must not be used before binding.
     */
    @BindView(R.id.refresh)
    RefreshLayout mLayout;
    /**
     * Next page to request. A refresh asks for page 1, and page is set only after a page arrives
     * with a non-null list, so a failed refresh or load leaves paging as it was.
     */
    private int page = 1;
    /**
     * Cleared by any reply with code 1, even one with a null list. Until then, every visible hint
     * starts another page-1 load.
     */
    private boolean firstLoad = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_coupon, container, false);
    }

    @Override
    public void onFirstShow() {

    }

    @Override
    public void initViews() {
        // Binding has to come first, because it is what assigns mLayout, which the next statements
        // use.
        ButterKnife.bind(this, rootView);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview, null);
        // Pull-to-refresh calls refresh and reaching the end calls loadMore. Both go through
        // loadCoupons, which differ only in the refresh flag.
        mLayout.setAdapter(new SimpleListAdapter<MyCouponBean>(getActivity()).setLayoutId(R.layout.item_coupon_used_stale)
                .setConverter((viewHolderHelper, data) -> bindCouponItem(viewHolderHelper, data)))
                .setBackToTopEnabled(false).setRefreshEnabled(true).setPageSize(10).addHeaderView(headView).removeFooterView()
                .setRefreshListener(() -> refresh()).setEmptyText("您还没有已过期的优惠券").setEmptyImage(R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> loadMore());
    }

    private void refresh() {
        loadCoupons(true);
    }

    private void loadMore() {
        loadCoupons(false);
    }

    /**
     * Every row gets the expired flag background. Type "1" shows the free block and hides the
     * money block. Any other type, null included, shows the money block with minus_price.
     */
    private void bindCouponItem(ViewHolderHelper viewHolderHelper, MyCouponBean data) {
        viewHolderHelper.setBackground(R.id.iv_flag, R.drawable.app_quan_over);
        viewHolderHelper.setText2(R.id.tv_name, data.getName());
        // Comparing from the literal means a null type falls to the else branch instead of
        // throwing.
        if ("1".equals(data.getType())) {
            viewHolderHelper.findView(R.id.ll_free).setVisibility(View.VISIBLE);
            viewHolderHelper.findView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            viewHolderHelper.findView(R.id.ll_free).setVisibility(View.GONE);
            viewHolderHelper.findView(R.id.ll_money).setVisibility(View.VISIBLE);
            viewHolderHelper.setText2(R.id.tv_money, data.getMinus_price());
        }
        viewHolderHelper.setText2(R.id.tv_date, "有效期至 " + CommonUtils.toDotDate(data.getEnd_date()));
    }

    @Override
    public void onRefresh2() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads page 1 only while the fragment is visible and no code-1 reply has arrived yet.
        if (isVisibleToUser && firstLoad) {
            loadCoupons(true);
        }
    }

    /**
     * Sends a GET to coupon_list for the current user with status "3". A refresh asks for page 1
     * and replaces the rows, and a load-more asks for page and appends. For example, a refresh
     * that returns a list sets page to 2, the next load-more asks for page 2, and its success sets
     * page to 3.
     */
    public void loadCoupons(boolean refresh) {
        // Captured as a final local, so the callback derives the next page from the page actually
        // requested, not from the field.
        final int requestPage = refresh ? 1 : page;
        HttpHelper.newRequest(getActivity()).param("tel", UserInfoHelper.getUsername())
                .param("device_id", CommonUtils.getAppInfoByType(2, getContext()))
                .param("page", "" + requestPage)
                .param("status", "3")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("util/User_authorized/coupon_list")
                .get(new HttpHelper.ResultCallback<JsonArrayInfo<MyCouponBean>>() {
            @Override
            public void onSuccess(JsonArrayInfo<MyCouponBean> data) throws Exception {
                handleCoupons(data);
            }

            public void handleCoupons(JsonArrayInfo<MyCouponBean> data) {
                // Only code 1 is success. Other codes toast the server message and, like a null
                // list in a successful reply, end the load as a network error; the page stays
                // unchanged.
                if (data.getCode() == 1) {
                    firstLoad = false;
                    ArrayList<MyCouponBean> couponList = data.getData();
                    if (couponList != null) {
                        page = requestPage + 1;
                        if (refresh) {
                            mLayout.setData(couponList);
                        } else {
                            mLayout.appendData(couponList);
                        }
                    } else {
                        mLayout.onNetworkError();
                    }
                } else {
                    showToast(data.getMsg());
                    mLayout.onNetworkError();
                }
            }

            @Override
            public void onFailed(String message) {
                // A transport failure changes neither page nor firstLoad, so the next visible hint
                // or pull retries.
                mLayout.onNetworkError();
            }
        });
    }
}
