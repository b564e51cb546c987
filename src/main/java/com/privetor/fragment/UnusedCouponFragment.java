/*
 * Shows the user's unused coupons (status "1") in a paged pull-to-refresh list, and each row opens
 * the feature its coupon applies to. initViews wires the RefreshLayout so that pull-to-refresh and
 * load-more both call loadCoupons. bindCouponItem fills each row and attaches a tap handler that
 * calls onCouponClick. Every onStart reloads page 1, and successful replies replace or extend the
 * list while moving page past the requested page.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.refresh.RefreshLayout;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.MyCouponBean;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.accident.AccidentActivity;
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity;
import com.ralrevel.toc.module.compQuery.CompQueryActivity;
import com.ralrevel.toc.module.executor.ExecutorActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.module.vin.VinDiscernActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class UnusedCouponFragment extends BaseFragment {

    /**
     * Assigned by ButterKnife.bind in initViews. Paging, empty state and row data all go through
     * it.
     */
    @BindView(R.id.refresh)
    RefreshLayout mLayout;
    /**
     * Next page to request. A refresh asks for page 1, and page is set only after a page arrives
     * with a non-null list, so a failed refresh or load leaves paging as it was.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_my_coupon, container, false);
    }

    @Override
    public void initViews() {
        // Binding must run before the adapter setup below, because it assigns mLayout.
        ButterKnife.bind(this, rootView);
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.coupon_headview, null);
        // Rows use item_coupon and are filled by bindCouponItem. Pull-to-refresh maps to refresh
        // and reaching the end maps to loadMore.
        mLayout.setAdapter(new SimpleListAdapter<MyCouponBean>(getActivity()).setLayoutId(R.layout.item_coupon)
                .setConverter((viewHolderHelper, data) -> bindCouponItem(viewHolderHelper, data)))
                .setBackToTopEnabled(false).setRefreshEnabled(true).setPageSize(10).addHeaderView(headView).removeFooterView()
                .setRefreshListener(() -> refresh()).setEmptyText("您还没有未使用的优惠券").setEmptyImage(R.drawable.my_discount_coupon_default)
                .setLoadMoreListener(() -> loadMore());
    }

    private void refresh() {
        loadCoupons(true);
    }

    private void loadMore() {
        loadCoupons(false);
    }

    /**
     * Hides the selection mark and shows the "to use" label on every row. Type "1" shows the free
     * block and any other type, null included, shows the money block with minus_price.
     */
    private void bindCouponItem(ViewHolderHelper viewHolderHelper, MyCouponBean data) {
        viewHolderHelper.findView(R.id.iv_selected).setVisibility(View.GONE);
        viewHolderHelper.setText2(R.id.tv_name, data.getName());
        if ("1".equals(data.getType())) {
            viewHolderHelper.findView(R.id.ll_free).setVisibility(View.VISIBLE);
            viewHolderHelper.findView(R.id.ll_money).setVisibility(View.GONE);
        } else {
            viewHolderHelper.findView(R.id.ll_free).setVisibility(View.GONE);
            viewHolderHelper.findView(R.id.ll_money).setVisibility(View.VISIBLE);
            viewHolderHelper.setText2(R.id.tv_money, data.getMinus_price());
        }
        viewHolderHelper.findView(R.id.tv_touse).setVisibility(View.VISIBLE);
        viewHolderHelper.setText2(R.id.tv_date, "有效期至 " + CommonUtils.toDotDate(data.getEnd_date()));
        // Each bind sets a new listener that captures this data, so a tap uses the coupon last
        // bound to that view.
        viewHolderHelper.getView().setOnClickListener(v -> {
            onCouponClick(data, v);
        });
    }

    /**
     * Opens the screen that matches the coupon's business type. Unlisted types and a null type do
     * nothing.
     */
    private void onCouponClick(MyCouponBean data, View v) {
        if (data.getBusiness_type() == null) {
            return;
        }
        // Codes "2" and "7" both post a sticky JUMP_TO_ASSESS and start NaviActivity, and differ
        // only in which static AssessFragment flag they set. A sticky event is kept by EventBus
        // and delivered to subscribers that register later.
        switch (data.getBusiness_type()) {
            case "1":
                startActivity(new Intent(getContext(), VinDiscernActivity.class));
                break;
            case "2":
                // Set before the event is posted and the activity is started, so the flag is
                // already in place for whatever reads it next.
                AssessFragment.switchToAccurateOnResume = true;
                EventBus.getDefault().postSticky(EventHolder.EventType.JUMP_TO_ASSESS);
                getContext().startActivity(new Intent(getActivity(), NaviActivity.class));
                break;
            case "3":
                // The visit is recorded with this screen's label before navigation starts.
                AnalyticsTracker.getInstance().trackEnterMaintenanceQuery("我的优惠券");
                getContext().startActivity(new Intent(getActivity(), MaintenanceQueryActivity.class));
                break;
            case "26":
                startActivity(new Intent(getContext(), CompQueryActivity.class));
                break;
            case "7":
                AssessFragment.switchToHistoryOnResume = true;
                EventBus.getDefault().postSticky(EventHolder.EventType.JUMP_TO_ASSESS);
                getContext().startActivity(new Intent(getActivity(), NaviActivity.class));
                break;
            case "25":
                startActivity(new Intent(getContext(), AccidentVehicleActivity.class));
                break;
            case "6":
                startActivity(new Intent(getActivity(), AccidentActivity.class));
                break;
            case "22":
                startActivity(new Intent(getContext(), ExecutorActivity.class));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from a screen opened by a tap fetches page 1 again and
        // replaces the rows.
        loadCoupons(true);
    }

    /**
     * Sends a GET to coupon_list for the current user with status "1". With refresh true it asks
     * for page 1 and replaces the rows, otherwise it asks for page and appends. For example, after
     * a refresh returning a list, page is 2, and a load-more that succeeds sets it to 3.
     */
    public void loadCoupons(boolean refresh) {
        // Kept final so the callback computes the next page from the page it asked for.
        final int requestPage = refresh ? 1 : page;
        HttpHelper.newRequest(getActivity()).param("tel", UserInfoHelper.getUsername())
                .param("device_id", CommonUtils.getAppInfoByType(2, getContext()))
                .param("page", "" + requestPage)
                .param("status", "1")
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
                    ArrayList<MyCouponBean> couponList = data.getData();
                    if (couponList != null) {
                        // For example, a reply to page 2 makes the next load-more ask for page 3.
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
                // A transport failure leaves page unchanged, so the next load-more asks for the
                // same page.
                mLayout.onNetworkError();
            }
        });
    }


}
