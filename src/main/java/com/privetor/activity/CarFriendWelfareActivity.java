/*
 * Shows a paged list of coupons, either current or expired, depending on whether the launching
 * intent carries a non-empty "channel" extra. onCreate creates a CouponLoader wired to the
 * handler, reads the intent, builds the views and requests page 1. The loader reports back through
 * MSG_FAILED and MSG_LOADED messages, and the handler merges each page into couponInfo, rebuilds
 * the adapter and swaps the list footers. The scroll listener and the handler share pageNo,
 * isLoading and isLastPage to decide when the next page is requested and when to stop. In
 * non-expired mode the end-of-list footer and the empty state both open another instance of this
 * screen in expired mode.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import com.privetor.util.ToastUtils;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.component.NetHintView;
import com.privetor.data.CouponInfo;
import com.privetor.loader.CouponLoader;

public class CarFriendWelfareActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private ListView listView;
    private View footerView;
    private View loadingFooterView;
    private ImageView loadingIcon;
    private TextView footerText;
    private com.privetor.adapter.CouponAdapter adapter;
    /**
     * One-based page number of the most recent request; it is pre-incremented by the scroll
     * listener and rolled back by the failure branch.
     */
    private int pageNo = 1;
    public CouponLoader couponLoader;
    /**
     * Accumulates items across all pages; only total_rows and page_size are overwritten by each
     * new page.
     */
    private CouponInfo couponInfo = new CouponInfo();
    private boolean isExpired = false;
    private NetHintView hintView;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The handler is created during activity construction, so it runs on the main thread and can
     * touch views directly; the adapter also posts MSG_CODE_COPIED to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CouponLoader.MSG_FAILED:
                    String reason = (String) msg.obj;
                    // Failure text is matched exactly against the loader's network message: with
                    // rows already shown, only the loading footer is dropped; with no rows, the
                    // full bad-network view is shown; any other reason becomes a toast.
                    if ("网络开小差了，请检查网络！".equals(reason)) {
                        if (couponInfo != null && couponInfo.getData().size() > 0) {
                            listView.removeFooterView(loadingFooterView);
                        } else {
                            hintView.showBadNetView();
                        }
                    } else {
                        showToast(reason);
                        hintView.setVisibility(View.GONE);
                    }
                    // Cleared on failure so the next idle scroll can request the same page again.
                    if (isLoading) {
                        // Only a scroll-triggered request sets isLoading, so only that request's
                        // page is undone. Example: page 3 fails, pageNo returns to 2, and the next
                        // idle scroll asks for 3 again. A failed first load leaves pageNo at 1 for
                        // the reload button.
                        pageNo--;
                    }
                    isLoading = false;
                    break;
                case CouponLoader.MSG_LOADED:
                    CouponInfo info = (CouponInfo) msg.obj;
                    // A total of "0" means there are no coupons at all, so the empty state is
                    // shown without merging anything.
                    if (info.getTotal_rows().equals("0")) {
                        showEmpty();
                        hintView.setVisibility(View.GONE);
                    } else {
                        couponInfo.setTotal_rows(info.getTotal_rows());
                        couponInfo.setPage_size(info.getPage_size());
                        couponInfo.getData().addAll(info.getData());
                        if (couponInfo.getData().size() == 0) {
                            showEmpty();
                            hintView.setVisibility(View.GONE);
                        } else {
                            // total_rows arrives as a string and is parsed here. Example: a total
                            // of 25 with 20 rows held keeps the loading footer; once 25 are held,
                            // the end footer is shown and paging stops.
                            if (couponInfo.getData().size() >= Integer.valueOf(couponInfo.getTotal_rows())) {
                                updateFooter(true);
                                isLastPage = true;
                            } else {
                                updateFooter(false);
                            }

                            // The adapter is rebuilt over the accumulated list on every page, and
                            // the scroll position is kept.
                            int firstPos = listView.getFirstVisiblePosition();
                            // An empty list has no child, so an offset of 0 is used when restoring
                            // the position.
                            View firstChild = listView.getChildAt(0);
                            int firstTop = firstChild == null ? 0 : firstChild.getTop();
                            adapter = new com.privetor.adapter.CouponAdapter(activity, handler, couponInfo.getData(), isExpired);
                            listView.setAdapter(adapter);
                            listView.setSelectionFromTop(firstPos, firstTop);
                            isLoading = false;
                            hintView.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Sent by the adapter after a code is copied; a custom toast is inflated from
                // toast_view.
                case com.privetor.adapter.CouponAdapter.MSG_CODE_COPIED:
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    View toastView = inflater.inflate(R.layout.toast_view, null);
                    ToastUtils.showCustomToast(getApplicationContext(), toastView);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.my_coupon_layout);
        // The loader receives this handler, so its results arrive as messages on the main thread.
        couponLoader = new CouponLoader(dataLoader, handler);
        // parseIntent must run before initViews and loadData, because the title, the footer and
        // the choice of loader call all read isExpired.
        parseIntent();
        initViews();
        loadData();
    }

    public void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String channel = intent.getStringExtra("channel");
            // Any non-empty channel value switches to expired mode; this screen passes
            // "EXPIRED_COUPON" when it opens itself.
            if (!CommonUtils.isEmpty(channel)) {
                isExpired = true;
            }
        }
    }


    public void initViews() {
        hintView = (NetHintView) findViewById(R.id.net_hint_view);
        hintView.setBadReloadClick(this);
        // End-of-list footer; it is added only on the last page and only in non-expired mode.
        footerView = LayoutInflater.from(activity).inflate(R.layout.layout_coupon_footer, null);
        footerView.findViewById(R.id.footer_show_ixpired).setOnClickListener(this);
        footerView.findViewById(R.id.footer_ll).setOnClickListener(this);

        // Footer with a spinning icon, shown while more pages remain to load.
        loadingFooterView = getLayoutInflater().inflate(R.layout.list_footer_item, null);
        loadingIcon = (ImageView) loadingFooterView.findViewById(R.id.iv_loading);
        footerText = (TextView) loadingFooterView.findViewById(R.id.tv_footer);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (isExpired) {
            titleView.setText("过期福利");
        } else {
            titleView.setText("车友福利");
        }
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setImageResource(R.drawable.left_arrow);
        ImageButton nav = (ImageButton) findViewById(R.id.navi_option);
        nav.setImageResource(R.drawable.nav_phone_black);
        nav.setOnClickListener(this);
        back.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.navi_option).setVisibility(View.VISIBLE);
        findViewById(R.id.navi_option).setOnClickListener(this);
        findViewById(R.id.bad_reload).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.content_list);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any idle state, not only at the bottom, loads the next page while no load is in
                // flight and the last page has not been reached.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading && !isLastPage) {
                        isLoading = true;
                        if (isExpired) {
                            // The prefix increment stores the new page in the field before the
                            // request, so the failure branch can roll it back.
                            couponLoader.loadExpiredCoupons(++pageNo);
                        } else {
                            couponLoader.loadCoupons(++pageNo);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count footer rows after the data rows, so positions at or
                // past getCount() are footers; expired coupons open nothing.
                if (!isExpired && position < adapter.getCount()) {
                    Intent intent = new Intent();
                    CouponInfo.CouponItem item = (CouponInfo.CouponItem) adapter.getItem(position);
                    // Query parameters are appended with "&", so the detail URL is expected to
                    // already contain a query string.
                    intent.putExtra("url", new StringBuilder(item.getDetail_url()).append("&tel=").append(item.getUser_tel())
                            .append("&device_id=").append(CommonUtils.getAppInfoByType(2, activity))
                            .append("&che300_app=android").append("&")
                            .append("che300_wap=android").toString());
                    intent.setClass(activity, SimpleWebViewActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.navi_option:
                UiHelper.callPhone(this);
                break;
            case R.id.bad_reload:
                loadData();
                break;
            // Opens a new instance of this activity in expired mode rather than switching the
            // current list.
            case R.id.footer_show_ixpired:
                Intent intent = new Intent();
                intent.putExtra("channel", "EXPIRED_COUPON");
                intent.setClass(this, CarFriendWelfareActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the current pageNo, so the reload button retries whichever page last failed or was
     * rolled back.
     */
    public void loadData() {
        hintView.showLoading();
        if (isExpired) {
            couponLoader.loadExpiredCoupons(pageNo);
        } else {
            couponLoader.loadCoupons(pageNo);
        }
    }

    /**
     * In non-expired mode the empty state also offers a link to the expired coupons.
     */
    public void showEmpty() {
        listView.setVisibility(View.GONE);
        findViewById(R.id.ll_nodata).setVisibility(View.VISIBLE);
        if (!isExpired) {
            findViewById(R.id.show_more_data).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_show_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("channel", "EXPIRED_COUPON");
                    intent.setClass(activity, CarFriendWelfareActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The footer counts assume these two views are the only footers ever added. On the last page,
     * the loading footer is replaced by the end footer unless in expired mode; otherwise the
     * loading footer is added once with its animation. The parameter shadows the field of the same
     * name.
     */
    public void updateFooter(boolean isLastPage) {
        if (isLastPage) {
            if (listView.getFooterViewsCount() == 1) {
                listView.removeFooterView(loadingFooterView);
            }
            if (listView.getFooterViewsCount() == 0 && !isExpired) {
                listView.addFooterView(footerView);
            }
        } else {

            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(loadingFooterView);
                loadingIcon.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_loading);
                loadingIcon.startAnimation(anim);
                footerText.setText("拼命加载中...");
            }
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }
}
