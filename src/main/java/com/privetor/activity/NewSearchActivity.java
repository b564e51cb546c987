/*
 * Search screen that offers fuzzy suggestions while the user types, plus hot searches and stored
 * history, and hands the chosen car back to the calling screen. Background threads, a thread pool
 * and Rx load the data and post Messages to the handler, which rebuilds the views on the main
 * thread. The category and last_class_name extras from the launching intent decide the hints,
 * which sections appear, which history bucket is used and how a choice is mapped. A chosen item is
 * saved to history and mapped to a string map, and finishWithResult returns it with RESULT_OK
 * under "NewCarSearchMap".
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscriber;

import com.privetor.adapter.baseAdapter.RPAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.ChannelLinearLayout;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.CarSearchInfo;
import com.privetor.data.HotSourceInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.NewCarSearchInfo;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.data.search.CarIdentifyBean;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.ImageLoader;
import com.ralrevel.toc.helper2.SimpleTextWatcher;
import com.ralrevel.toc.module.search.CarIdentifyActivity;
import com.branerio.permission.PermissionRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索
 */
public class NewSearchActivity extends NoFragmentActivity {
    private static final int MSG_FUZZY_RESULT = 0; // 模糊搜索结果返回
    private static final int MSG_FUZZY_ERROR = 1; // 模糊搜索错误
    private static final int MSG_POP_SEARCH = 2; // 热门搜索
    private static final int MSG_HISTORY = 3; // 历史搜索
    private EditText searchInput;
    /**
     * Written on the main thread by the text watcher and read by the fuzzy-search thread and the
     * handler, so it is volatile.
     */
    private volatile String keyword;
    private ListView fuzzyListView;
    private View hintView;
    private ChannelLinearLayout hotSearchLayout, historyLayout;
    private LinearLayout cameraLayout;
    private String category, lastClassName;
    /**
     * Current fuzzy suggestions; shared by the handler, the list click listener and the
     * keyboard-search branch.
     */
    private ArrayList<CarSearchInfo> searchResults = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Late messages after finish are dropped so views of a closing screen are not rebuilt.
            if (isFinishing()) return;
            // Every message, whatever its type, closes the loading dialog shown by the text
            // watcher.
            loadingDialog.dismiss();
            switch (msg.what) {
                case MSG_FUZZY_RESULT: // 模糊搜索结果
                    String query = msg.getData().getString("query");
                    // Drops stale replies: if "ab" then "abc" is typed, a reply tagged "ab"
                    // arriving after keyword became "abc" is ignored and only the "abc" reply
                    // fills the list. Messages without a query tag are not filtered.
                    if (query != null && !query.equals(keyword)) break;
                    searchResults = (ArrayList<CarSearchInfo>) msg.obj;
                    // The adapter is given searchResults itself, so clearing that list later and
                    // notifying the adapter empties the shown list.
                    fuzzyListView.setAdapter(new ArrayAdapter<CarSearchInfo>(NewSearchActivity.this, R.layout.fuzzy_item, searchResults));
                    break;
                case MSG_FUZZY_ERROR: // 模糊搜索错误
                    showToast(msg.obj != null ? msg.obj.toString() : "网络开小差了，请检查网络！");
                    break;
                case 42: // 键盘搜索
                    // In the buy category the raw input text is sent to the server search, whose
                    // reply opens a result directly.
                    if ("buy".equals(category)) {
                        String searchString = searchInput.getText().toString();
                        if (CommonUtils.isBlank(searchString)) {
                            return;
                        }
                        requestFuzzySearch(searchString);
                        // 列表选择
                    } else {
                        // Outside buy, the first current suggestion is taken; with no suggestions
                        // nothing happens.
                        CarSearchInfo selectedItem = searchResults != null && searchResults.size() > 0 ? searchResults.get(0) : null;
                        if (selectedItem != null) {
                            openSearchResult(selectedItem);
                        }
                    }
                    break;
                case MSG_POP_SEARCH: // 热门搜索
                    // When the loader produced no list, the hot search section keeps its layout
                    // visibility.
                    if (popSearchList != null && popSearchList.size() > 0) {
                        hotSearchLayout.removeAllViewsInLayout();
                        findViewById(R.id.ll_hotsearch).setVisibility(View.VISIBLE);
                        // One listener is shared by all hot search chips; each chip's
                        // NewCarSearchInfo tag is turned into a CarSearchInfo with brand, series
                        // and title.
                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object tag = v.getTag();
                                if (tag instanceof NewCarSearchInfo) {
                                    NewCarSearchInfo goodbean = (NewCarSearchInfo) tag;
                                    CarSearchInfo info = new CarSearchInfo();
                                    info.setBrandId(goodbean.getBrand());
                                    info.setSeriesId(goodbean.getSeries());
                                    info.setTitle(goodbean.getTitle());
                                    openSearchResult(info);
                                }
                            }
                        };
                        for (NewCarSearchInfo goodbean : popSearchList) {
                            View inflate = LayoutInflater.from(NewSearchActivity.this).inflate(R.layout.model_good_item, null);
                            TextView textView = (TextView) inflate.findViewById(R.id.tv_hotsearch1);
                            textView.setText(goodbean.getTitle());
                            // Only the inner TextView is added; the rest of the inflated layout is
                            // discarded.
                            hotSearchLayout.addView(textView);
                            textView.setTag(goodbean);
                            textView.setOnClickListener(clickListener);
                        }
                    }
                    break;
                case MSG_HISTORY:
                    List<CarSearchInfo> data = (List<CarSearchInfo>) msg.obj;
                    historyList.clear();
                    if (data.size() > 0) {
                        historyView.setVisibility(View.VISIBLE);
                        // History is capped at ten entries: 12 stored items show the first 10, 7
                        // show all 7.
                        if (data.size() < 10) {
                            historyList.addAll(data);
                        } else {
                            historyList.addAll(data.subList(0, 10));
                        }
                        historyLayout.removeAllViewsInLayout();
                        final View.OnClickListener clickListener = view -> {
                            Object tag = view.getTag();
                            if (tag instanceof CarSearchInfo) {
                                openSearchResult((CarSearchInfo) tag);
                            }
                        };

                        for (CarSearchInfo carSearchInfo : historyList) {
                            View inflate = LayoutInflater.from(NewSearchActivity.this).inflate(R.layout.model_good_item, null);
                            TextView textView = (TextView) inflate.findViewById(R.id.tv_hotsearch1);
                            String title = carSearchInfo.getTitle();
                            // Long titles are cut to 20 characters plus "...", so a 25-character
                            // title shows its first 20 characters followed by "...".
                            if (title.length() > 20) {
                                title = title.substring(0, 20) + "...";
                            }
                            textView.setText(title);
                            textView.setTag(carSearchInfo);
                            textView.setOnClickListener(clickListener);
                            historyLayout.addView(textView);
                        }
                    } else {
                        // An empty history hides the whole history section.
                        historyView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    private View historyView;
    List<CarSearchInfo> historyList = new ArrayList<>();
    private List<NewCarSearchInfo> popSearchList = null;
    /**
     * Request code for the car source list; its reply is read in onActivityResult.
     */
    private final int REQUEST_SOURCE = 100;
    /**
     * Request code for camera car identification.
     */
    private final int REQUEST_IDENTIFY = 101;

    /**
     * 获取模糊搜索数据
     */
    private void requestFuzzySearch(final String searchString) {
        hideEmptyView();
        HttpHelper.newRequest(this)
                .url("util/fuzzy/search")
                .param("string", searchString)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(new HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    // On a success with an object payload the search is logged and a result is
                    // always opened, returning early; any other reply shows the server message or
                    // a default network text.
                    public void handleFuzzyResult(final JsonObjectInfo<JsonElement> resJson) {
                        NewSearchActivity.this.dismissProgress();
                        boolean success = HttpHelper.isSuccess(resJson);
                        if (success && resJson.getData() instanceof JsonObject) {
                            JsonObject jsonObjectData = (JsonObject) resJson.getData();
                            AnalyticsTracker.reportKeyValueEvent("用户搜索记录", "搜索记录", searchString);
                            // Type 3 is handled as a title-only search; a missing or blank title
                            // falls back to the typed text, so {"type":3,"title":""} for "abc"
                            // opens a search titled "abc" with search type 1.
                            if (jsonObjectData.has("type") && jsonObjectData.get("type").getAsInt() == 3) {
                                String brandName;
                                if (!jsonObjectData.has("title") || CommonUtils.isBlank(brandName = jsonObjectData.get("title").getAsString())) {
                                    brandName = searchString;
                                }
                                CarSearchInfo carSearchInfo = new CarSearchInfo();
                                carSearchInfo.setTitle(brandName);
                                carSearchInfo.setSearchType(1);
                                openSearchResult(carSearchInfo);
                            } else {
                                // Other replies are parsed as a CarSearchInfo with search type 0;
                                // if parsing gives null, nothing opens and no message is shown.
                                final CarSearchInfo carSearchInfo = JsonUtils.fromJson(jsonObjectData.toString(), CarSearchInfo.class);
                                if (carSearchInfo != null) {
                                    carSearchInfo.setSearchType(0);
                                    openSearchResult(carSearchInfo);
                                }
                            }
                            return;
                        }
                        String msg = resJson != null && resJson.getMsg() != null ? resJson.getMsg() : "网络开小差了，请检查网络！";
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(JsonObjectInfo result) throws Exception { //解析
                        // Parsing and navigation are done in handleFuzzyResult.
                        handleFuzzyResult(result);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        // The progress is dismissed on failure as well as on success.
                        NewSearchActivity.this.dismissProgress();
                        showToast(errorMsg);
                    }
                });
    }

    /**
     * 初始化控件
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        // Intent extras are read first because the following setup steps check lastClassName.
        readIntentExtras();
        initSearchInput();
        // initHintView must run before initHotSearch and initHistory, which look up their views
        // inside hintView; it also creates the loading dialog used by the text watcher.
        initHintView();
        initHotSearch();
        initHistory();
        if ("carSelector".equals(lastClassName)) {
            // cameraLayout is assigned in initSearchInput, which has already run here.
            cameraLayout.setVisibility(View.GONE);
        }
        if ("carSelector".equals(lastClassName) || "newCarPrice".equals(lastClassName)) {
            searchInput.setHint("请输入车系或品牌");
        }
        if ("carFragment".equals(lastClassName)) {
            // The hot source section is loaded only when the screen is opened from carFragment.
            loadHotSources();
        }
    }

    @Override
    public String getTitleText() {
        return "车源搜索";
    }

    private void initHintView() {
        loadingDialog = new LoadingDialog(this);
        hintView = findViewById(R.id.search_hint);

        //隐藏键盘
        hintView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the views under the hint area.
                hideKeyboard();
                return false;
            }
        });
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        // Any category other than "newcarprice" or "buy", including a missing extra, becomes
        // "default", e.g. null or "sell" both give "default"; the value picks the history bucket
        // and the keyboard-search behaviour.
        if (!"newcarprice".equals(category) && !"buy".equals(category)) category = "default";
        lastClassName = intent.getStringExtra("last_class_name");
    }


    private void initSearchInput() {
        cameraLayout = (LinearLayout) findViewById(R.id.ll_camera);
        //相机监听
        findViewById(com.dranotia.photoalbum.R.id.iv_camera).setOnClickListener(this);

        final View searchButton = findViewById(R.id.iv_search);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        searchButton.setOnClickListener(this); //清空搜索框

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(handler));
        searchInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text becomes keyword, so input of only spaces counts as empty.
                keyword = s.toString().trim();
                // Empty input restores the hint view (hot searches and history), hides the
                // suggestion list and shows the camera entry again unless opened from carSelector.
                if (keyword.equals("")) {
                    hintView.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.GONE);
                    if (!"carSelector".equals(lastClassName)) {
                        cameraLayout.setVisibility(View.VISIBLE);  //拍照按钮;
                    }
                    // The list is cleared in place and the adapter notified, so no suggestions
                    // from the old text remain.
                    if (searchResults != null) {
                        searchResults.clear();
                        ListAdapter adapter = fuzzyListView.getAdapter();
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                    }
                    return;
                }
                // Non-empty input swaps the hint view for the suggestion list and hides the camera
                // entry.
                cameraLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.INVISIBLE);
                fuzzyListView.setVisibility(View.VISIBLE);
                // Each non-empty change starts another thread without cancelling earlier ones.
                // Only a result for the current keyword replaces the list.
                loadingDialog.dismiss();
                loadingDialog.show();
                new Thread(this::fetchFuzzyResults).start();
            }

            private void fetchFuzzyResults() {
                // Status "1" is sent only when the screen came from newCarPrice; otherwise an
                // empty status is sent.
                String status = "newCarPrice".equals(lastClassName) ? "1" : "";
                // keyword is copied once so the request and the message tag use the same text even
                // if typing continues.
                final String query = keyword;
                RestResult result = dataLoader.getFuzzyList(query, "", status);
                if (result.isSuccess()) {
                    // The query is attached to the message so the handler can drop the result if
                    // the input has changed meanwhile.
                    Message msg = handler.obtainMessage(MSG_FUZZY_RESULT, result.getData());
                    msg.getData().putString("query", query);
                    msg.sendToTarget();
                } else {
                    // Errors carry no query tag, so an error from an older request is still shown.
                    handler.obtainMessage(MSG_FUZZY_ERROR, result.getMessage()).sendToTarget();
                }
            }
        });
        fuzzyListView = (ListView) findViewById(R.id.lv_fuzzy);
        fuzzyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against searchResults so a click on a stale row cannot
                // index past the list.
                if (position >= 0 && !searchResults.isEmpty() && position < searchResults.size()) {
                    CarSearchInfo item = searchResults.get(position);
                    openSearchResult(item);
                }
            }
        });
    }

    private void initHotSearch() {
        hotSearchLayout = (ChannelLinearLayout) hintView.findViewById(R.id.lv_search);
        // Hot searches are loaded on the pool; loadPopSearch stores the list in popSearchList
        // before posting MSG_POP_SEARCH, which reads it on the main thread.
        ThreadPoolUtils.execute(() -> loadPopSearch());
    }

    private void loadPopSearch() {
        popSearchList = dataLoader.getPopSearch();
        handler.sendEmptyMessage(MSG_POP_SEARCH);
    }

    private void loadHotSources() {
        findViewById(R.id.more_source).setOnClickListener(this);
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // handleHotSources may touch views.
        ApiClient
                .getJsonElement(true, ApiClient.TYPE_DEFAULT, "util/car/hotCarSource", new HashMap<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The emitted element is cast to a JsonArray.
                        handleHotSources((JsonArray) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request error hides the hot source section.
                        findViewById(R.id.ll_hotSource).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleHotSources(JsonArray element) {
                        List<HotSourceInfo> results = JsonUtils.parseList(element.toString(), HotSourceInfo.class);
                        // An empty or unparsable list returns without making the section visible.
                        if (results == null || results.isEmpty()) {
                            return;
                        }
                        findViewById(R.id.ll_hotSource).setVisibility(View.VISIBLE);
                        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_hotSource);
                        rv.setAdapter(new RPAdapter<HotSourceInfo>(NewSearchActivity.this, results, R.layout.item_hot_source)
                                .setConverter((holder, info, position) -> {
                                    // Shows the platform's car count highlighted inside the "in
                                    // stock nationwide" text.
                                    holder.setText2(R.id.tv_source, Html.fromHtml("全国<font color='#ff9702'>" + info.getCar_count() + "</font>辆在售"));
                                    ImageLoader.with(holder.findView(R.id.image))
                                            .placeHolder(R.drawable.img_logo_moren)
                                            .failureHolder(R.drawable.img_logo_moren)
                                            .load(info.getIcon_url());
                                    holder.getView().setOnClickListener(view -> {
                                        // The tracked label uses a 1-based position, so the first
                                        // row is reported as 1.
                                        AnalyticsTracker.getInstance().trackClickHotPlatform(MessageFormat.format("热门平台{0}", Integer.valueOf(position + 1)));
                                        HashMap<String, String> result = new HashMap<>();
                                        result.put("carSource", info.getCar_source());
                                        // Picking a platform returns only carSource, without the
                                        // brand and series keys.
                                        finishWithResult(result);
                                    });
                                })
                        );
                        // Vertical scrolling is turned off in the layout manager.
                        rv.setLayoutManager(new LinearLayoutManager(NewSearchActivity.this) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        });
                    }
                });

    }

    private void initHistory() {
        final TextView mClearTv = (TextView) hintView.findViewById(R.id.button_clear);
        mClearTv.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.subscription_delete);
        // setCompoundDrawables uses the bounds already set on the drawable, so the icon is sized
        // here to 14dp square.
        if (drawable != null)
            drawable.setBounds(0, 0, UiHelper.dpToPx(this, 14.0F), UiHelper.dpToPx(this, 14.0F));
        mClearTv.setCompoundDrawables(drawable, null, null, null);

        historyView = hintView.findViewById(R.id.search_history);
        historyLayout = (ChannelLinearLayout) historyView.findViewById(R.id.grid_history);

        // Loads the stored history through the pool and MSG_HISTORY.
        refreshHistory();
    }

    private void refreshHistory() {
        ThreadPoolUtils.execute(() -> getSearchHistory());
    }

    private void getSearchHistory() {
        // Reads the history stored for the current category, so each category keeps its own list.
        List<CarSearchInfo> data = dataLoader.getSearchInfo(category);
        // Skips posting when the screen is already finishing.
        if (isFinishing()) return;
        Message msg = Message.obtain();
        msg.what = MSG_HISTORY;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private void openSearchResult(final CarSearchInfo info) {
        // Each opened item is saved to the category's history on the pool.
        ThreadPoolUtils.execute(() -> saveSearchInfo(info));
        refreshHistory();
        if ("home".equals(lastClassName)) {//记录首页跳转次数
            MobclickAgent.onEvent(this, "search_from_home");
        }
        if ("carFragment".equals(lastClassName)) {//记录淘车首页跳转次数
            MobclickAgent.onEvent(this, "search_from_taoche");
        }
        // buildSearchResult ends in finishWithResult, which closes the screen.
        buildSearchResult(info);
    }

    private void saveSearchInfo(CarSearchInfo info) {
        dataLoader.addSearchInfo(info, category);
    }

    /**
     * 进入下一个界面
     */
    private void buildSearchResult(CarSearchInfo info) {
        HashMap<String, String> result = new HashMap<String, String>();
        // A buy-category blur search with a title returns only search_title; every other case
        // returns brand and series ids plus optional names.
        if ("buy".equals(category) && info.isBlurSearch() && CommonUtils.isNotEmpty(info.getTitle())) {
            result.put("search_title", info.getTitle());
        } else {
            String brandId = info.getBrandId();
            String seriesId = info.getSeriesId();
            result.put("brand", brandId);
            result.put("series", seriesId);
            // Both names present: both are returned as given.
            if (CommonUtils.isNotEmpty(info.getSeries_name()) && CommonUtils.isNotEmpty(info.getBrand_name())) {
                result.put("series_name", info.getSeries_name());
                result.put("brandName", info.getBrand_name());
            }
            // Only the brand name present: brandName is returned, and the title also becomes
            // series_name when toIntOrMax(seriesId) is positive.
            if (!CommonUtils.isNotEmpty(info.getSeries_name()) && CommonUtils.isNotEmpty(info.getBrand_name())) {
                if (CommonUtils.toIntOrMax(seriesId) > 0) {
                    result.put("series_name", info.getTitle());
                }
                result.put("brandName", info.getBrand_name());
            }
            // Neither name present: the title becomes series_name when toIntOrMax(seriesId) is
            // positive, else brandName when toIntOrMax(brandId) is positive. A series name without
            // a brand name matches none of the three branches, so only the ids are returned.
            if (!CommonUtils.isNotEmpty(info.getSeries_name()) && !CommonUtils.isNotEmpty(info.getBrand_name())) {
                if (CommonUtils.toIntOrMax(seriesId) > 0) {
                    result.put("series_name", info.getTitle());
                } else if (CommonUtils.toIntOrMax(brandId) > 0) {
                    result.put("brandName", info.getTitle());
                }
            }
            //选中车源筛选记录
            AnalyticsTracker.getInstance().trackUserSearchRecord(result.get("series_name"));
        }
        finishWithResult(result);
    }

    private void finishWithResult(HashMap<String, String> result) {
        Intent data = new Intent();
        // The result map is placed in the intent under "NewCarSearchMap" with RESULT_OK for the
        // caller.
        data.putExtra("NewCarSearchMap", result);
        setResult(RESULT_OK, data);
        finish();
        // The keyboard is hidden after finish; searchInput is still set at that point.
        hideKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dranotia.photoalbum.R.id.iv_camera:
                if ("carFragment".equals(lastClassName)) {
                    AnalyticsTracker.reportKeyValueEvent("进入拍照识车页面", "来源", "淘车页搜索框");
                }
                if ("home".equals(lastClassName)) {
                    AnalyticsTracker.reportKeyValueEvent("进入拍照识车页面", "来源", "首页搜索框");
                }
                // Car identification opens only after the camera and storage permissions are
                // granted.
                PermissionRequest.with(this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(() -> openCarIdentify());
                break;
            case R.id.button_cancel:
                finish();
                hideKeyboard();
                break;
            case R.id.iv_search: //清空搜索框
                // Clearing the text fires the watcher's empty branch, which restores the hint
                // view; history is then reloaded.
                searchInput.setText("");
                refreshHistory();
                break;
            case R.id.more_source: //更多车源
                startActivityForResult(new Intent(this, CarSourceActivity.class), REQUEST_SOURCE);
                break;
            case R.id.button_clear:
                // Clears only the history stored for the current category, then reloads the now
                // empty list.
                dataLoader.clearSearchInfo(category);
                refreshHistory();
                showToast("已清空");
                break;
        }
    }

    private void openCarIdentify() {
        startActivityForResult(new Intent(this, CarIdentifyActivity.class), REQUEST_IDENTIFY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; data is read only after RESULT_OK.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_SOURCE:
                // A chosen source returns just its attach value as carSource; a missing extra
                // leaves the screen open.
                TwoInfo source = (TwoInfo) data.getSerializableExtra("info");
                if (source != null) {
                    HashMap<String, String> result = new HashMap<String, String>();
                    result.put("carSource", source.getAttach());
                    finishWithResult(result);
                }
                break;
            case REQUEST_IDENTIFY:
                CarIdentifyBean identifyBean = (CarIdentifyBean) data.getSerializableExtra("caiIdentify");
                if (identifyBean != null) {
                    // The identified car is mapped to a CarSearchInfo with its series name as
                    // title, then goes through openSearchResult, so it is also saved to history.
                    CarSearchInfo info = new CarSearchInfo();
                    info.setBrandId(identifyBean.getBrand_id());
                    info.setSeriesId(identifyBean.getSeries_id());
                    info.setSeries_name(identifyBean.getSeries_name());
                    info.setBrand_name(identifyBean.getBrand_name());
                    info.setTitle(identifyBean.getSeries_name());
                    openSearchResult(info);
                }
                break;
        }
    }

    public void hideKeyboard() {
        if (searchInput != null) {
            UiHelper.hideKeyboard(searchInput);
        }
    }
}
