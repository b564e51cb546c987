/*
 * Shows a refreshable list of topic banners fetched from the "buy_car_seminar" endpoint, and opens
 * a detail page for the tapped topic. initViews binds the views, installs an adapter over the
 * shared topics list, then starts the first load. Pull-to-refresh, onReload and the retry button
 * all run the same loadTopics. Each load empties topics, requests page 1 off the main thread, then
 * on the main thread either appends the parsed results or shows the bad-network view. setCityView
 * must be called before any item is tapped, because the tap reads the city text.
 */
package com.privetor.fragment;

import com.privetor.util.ImageUtils;

import android.content.Intent;
import com.privetor.api.ApiClient;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.R;
import com.privetor.activity.webview.SubjectDetailActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.component.NetHintView;
import com.privetor.data.TopicInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicFragment extends BaseFragment {


    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(R.id.view_stub)
    NetHintView mViewStub;

    /**
     * Passed to the adapter and read by position in the click listener; loads clear and refill
     * this same instance instead of replacing it.
     */
    private List<TopicInfo> topics = new ArrayList<>();

    private TextView cityView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic, container, false);
    }

    public void setCityView(TextView cityView) {
        this.cityView = cityView;
    }

    @Override
    public void initViews() {
        // This must run first, because list, swiperefresh and mViewStub stay null until
        // ButterKnife fills them from rootView.
        ButterKnife.bind(this, rootView);

        mViewStub.setBadReloadClick(this);

        list.setAdapter(new AbstractListAdapter<TopicInfo>(getActivity(), topics, R.layout.item_topic) {
            ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.special_buy_bitmap);

            @Override
            public void convert(CommonViewHolder holder, TopicInfo entity) {
                ImageView imageView = (ImageView) holder.getView(com.dranotia.toasty.R.id.image);
                final ImageView newImg = (ImageView) holder.getView(R.id.image_new);
                // Only an is_new value of exactly "1" marks a topic as new; null or any other
                // value takes the else branch and hides the badge.
                if (entity.getIs_new() != null && entity.getIs_new().equals("1")) {
                    ImageUtils.load(entity.getBanner_pic(), imageView, options, new ImageUtils.LoadCallback() {
                        @Override
                        public void onLoadStart() {
                            // The badge appears as soon as the banner load starts, not when it
                            // finishes.
                            newImg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadEnd() {

                        }
                    });
                } else {
                    ImageUtils.load(entity.getBanner_pic(), imageView, options);
                    // Hiding the badge here keeps a reused row from carrying over a badge it
                    // showed for an earlier new topic.
                    newImg.setVisibility(View.GONE);
                }
            }


        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicInfo topicInfo = topics.get(position);
                Intent intent = new Intent(getActivity(), SubjectDetailActivity.class);
                intent.putExtra("id", topicInfo.getId());
                // The city is read at tap time, so it matches whatever cityView shows at that
                // moment.
                intent.putExtra("city", cityView.getText().toString());
                startActivity(intent);

                // Each tap records two analytics events: a fixed Umeng event name, and the topic's
                // title and id.
                MobclickAgent.onEvent(getContext(), "subjectdetails");
                AnalyticsTracker.getInstance().recordClick(topicInfo.getTitle(), topicInfo.getId());
            }
        });
        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });
        // The first load starts only after the adapter and listeners are in place.
        loadTopics();
    }



    /**
     * Every call requests page 1 and rebuilds the whole list, so a refresh is a full reload with
     * no paging.
     */
    private void loadTopics() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // The check avoids restarting the spinner when the swipe gesture has already set it; calls
        // from code turn it on here.
        if (!swiperefresh.isRefreshing()){
            swiperefresh.setRefreshing(true);
        }
        // Clearing and notifying before the request empties the screen at once; if the request
        // fails, the list stays empty behind the bad-network view.
        topics.clear();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        ApiClient.request(true, ApiClient.baseUrl, "buy_car_seminar", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mViewStub.showBadNetView();
                        swiperefresh.setRefreshing(false);
                    }


                    @Override
                    public void onNext(Object o) {
                        // The cast assumes the client emits Gson JsonElement values.
                        handleResult((JsonElement) o);
                    }

                    // The spinner and the hint view are reset before parsing, so they are cleared
                    // even when the result holds no topics.
                    public void handleResult(JsonElement result) {
                        swiperefresh.setRefreshing(false);
                        mViewStub.setVisibility(View.GONE);
                        List<TopicInfo> list = new Gson().fromJson(result, new TypeToken<List<TopicInfo>>() {
                        }.getType());
                        // A null or empty result leaves topics empty, so the screen shows a blank
                        // list rather than an error.
                        if (list != null && list.size() > 0) {
                            topics.addAll(list);
                            ((BaseAdapter) TopicFragment.this.list.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
    }

    public void onSuspend() {

    }



    public void onReload() {
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry starts a new load and hides the hint view at once; an error from that load
            // shows the hint view again.
            case R.id.retry:
                loadTopics();
                mViewStub.setVisibility(View.GONE);
                break;
        }
    }
}
