/*
 * Shows one car listing: the car id is read from the launching intent, the detail JSON is fetched,
 * and the parsed CarBaseInfo and city name are handed to a CarBaseInfoFragment before the header
 * and bottom-bar actions appear. Favorite state is queried in the background once the detail
 * arrives and is kept in the favorite field, which submitFavorite reads to choose between adding
 * and removing. The compare list is stored as JSON in preferences and mirrored in compareList;
 * updateCompareState syncs the badge after the detail loads and after the compare picker returns.
 * Actions that need login call requestLogin with a request code, and onActivityResult resumes the
 * action when login returns OK. Scrolling fades the header from transparent to white and swaps
 * between two icon sets.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.api.ApiClient;
import com.privetor.component.GradationScrollView;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.Data;
import com.privetor.data.GetFavoriteResultBean;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.RestResult;
import com.privetor.data.LoanInfo;
import com.privetor.fragment.CarBaseInfoFragment;
import com.privetor.helper.PhoneRequestHelper;
import com.privetor.net.AsyncTasks;
import com.privetor.net.HttpHelper;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.privetor.util.PrefsUtils;
import com.privetor.util.FileUtil;
import com.ralrevel.toc.helper2.UrlUtils;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.util.LifecycleScopes;
import com.example.umengsocial.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车详情页
 */
public class CarDetailActivity extends BaseActivity implements GradationScrollView.ScrollListener {

    /**
     * Request codes passed to requestLogin or startActivityForResult; onActivityResult uses them
     * to resume the favorite, report or compare flow that started the other screen.
     */
    private static final int REQUEST_FAVORITE = 10;
    private static final int REQUEST_REPORT = 11;
    private static final int REQUEST_COMPARE = 12;
    @BindView(R.id.header_rl)
    View header_rl;
    @BindView(R.id.icon1)
    ImageView icon1;
    @BindView(R.id.icon2)
    ImageView icon2;
    @BindView(R.id.tip)
    ImageView tip;
    @BindView(R.id.compare)
    ImageView compare;
    @BindView(R.id.num)
    TextView num;
    @BindView(R.id.lin_bottom)
    LinearLayout lin_bottom;
    @BindView(R.id.ll_loan_buy)
    LinearLayout llLoanBuy;
    @BindView(R.id.loan_line)
    View loan_line;
    @BindView(R.id.mViewStub)
    NetHintView mViewStub;
    /**
     * Id of the car to show; taken from the id extra, overridden by a carId extra, and appended to
     * the detail request path.
     */
    String carId;
    /**
     * Entry marker from the intent; the history-origin value skips adding a browse record, and the
     * value is also sent with the detail-view analytics event.
     */
    String judge;
    /**
     * When equal to fromSub, an extra subscription analytics event is sent after the detail loads.
     */
    String subFlag;
    @BindView(R.id.add_like_img)
    ImageView add_like_img;
    /**
     * Last known favorite state for the logged-in user; submitFavorite adds when false and removes
     * when true, so it must match the server before a toggle.
     */
    boolean favorite = false;
    /**
     * Filled from the cityName member of the detail response, or empty if that member is absent;
     * passed to the fragment and into the loan URL.
     */
    String cityName;
    /**
     * Parsed detail; stays null until the detail request succeeds, so most click handlers check it
     * before use.
     */
    CarBaseInfo carInfo;
    private CarBaseInfoFragment detailFragment;
    /**
     * In-memory copy of the list stored under compare_car_ids; replaced by updateCompareState and
     * written back after each add.
     */
    private List<CarBaseInfo> compareList;
    AlertDialog noteDialog;
    /**
     * Set by any favorite toggle; onBackPressed returns RESULT_OK when it is true.
     */
    private boolean resultChanged = false;//是否对需要对外修改收藏结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        // Order matters: carId must be read before loadDetail builds the request path, and
        // initViews must bind the views before either request touches them.
        readIntentExtras();
        initViews();
        loadDetail();
        // Runs alongside the detail request; the loan entry stays hidden, as set in initViews,
        // unless this reply enables it.
        loadLoanChannel();
    }

    private void loadLoanChannel() {
        // The city id is resolved from cityName as it stands when this method runs, and the click
        // listener reuses that captured value.
        final int cityId = Data.getCityID(cityName);
        HttpHelper.newRequest(this)
                .url("loan_channel/check_show")
                .url(ApiClient.getBaseUrl(ApiClient.MAIN_HOST))
                .param("city", String.valueOf(cityId))
                .param("loan_type", "2")
                .request(new HttpHelper.ResultCallback<JsonArrayInfo<LoanInfo>>() {

                    @Override
                    public void onSuccess(JsonArrayInfo<LoanInfo> data) throws Exception {
                        showLoanEntry(data);
                    }

                    public void showLoanEntry(JsonArrayInfo<LoanInfo> loanInfoList) {
                        //启动购车贷款入口判断正确 且 该城市的贷款入口是开启的 才能显示入口
                        if (HttpHelper.isSuccess(loanInfoList)) {
                            List<LoanInfo> loanInfos = loanInfoList.getData();
                            // Only a reply with exactly one channel is used; an empty list or
                            // several channels leave the entry hidden.
                            if (loanInfos.size() == 1) {
                                final LoanInfo loanInfo = loanInfos.get(0);
                                if (null != loanInfo) {
                                    if (loanInfo.getLoan_type() == 2) {
                                        if (loanInfo.getShow() == 1) {
                                            llLoanBuy.setVisibility(View.VISIBLE);
                                            loan_line.setVisibility(View.VISIBLE);
                                            // The listener reads carInfo when tapped, not now, so
                                            // the URL carries the model, series and brand ids of
                                            // whatever detail is loaded by then.
                                            llLoanBuy.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Adds city, province and car identifiers as
                                                    // parameters to the channel's link, e.g. city_id
                                                    // from cityId and prov_id from
                                                    // Data.getCityProvinceID(cityId).
                                                    String url = UrlUtils.appendParams(loanInfo.getLink(),
                                                            new kotlin.Pair<>("city_name", cityName),
                                                            new kotlin.Pair<>("city_id", String.valueOf(cityId)),
                                                            new kotlin.Pair<>("prov_name",String.valueOf( Data.getCityProvinceName(cityId))),
                                                            new kotlin.Pair<>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                                                            new kotlin.Pair<>("model_name", carInfo.getModel_name()),
                                                            new kotlin.Pair<>("model_id", carInfo.getModel_id()),
                                                            new kotlin.Pair<>("series_id", carInfo.getSeries_id()),
                                                            new kotlin.Pair<>("brand_id", carInfo.getBrand_id())
                                                    );
                                                    AnalyticsTracker.reportKeyValueEvent("进入购车贷款页面", "来源", "车源详情页购车贷款");
                                                    CommonUtils.openLink(url, CarDetailActivity.this, UrlUtils.loanTypeName(loanInfo.getLoan_type()), false);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The detail fragment hands over the one loan channel of the car's city; the entry shows as
     * in loadLoanChannel, only for loan_type 2 and show 1.
     */
    public void setLoanInfo(final LoanInfo loanInfo) {
        // A null channel, another loan type or a show flag other than 1 leaves the entry in
        // whatever state it already has; this method never hides it.
        if (loanInfo == null || loanInfo.getLoan_type() != 2 || loanInfo.getShow() != 1) {
            return;
        }
        final int cityId = Data.getCityID(cityName);
        llLoanBuy.setVisibility(View.VISIBLE);
        loan_line.setVisibility(View.VISIBLE);
        // Replaces any listener set by loadLoanChannel, so the later call wins; both build the
        // same URL from the same fields.
        llLoanBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlUtils.appendParams(loanInfo.getLink(),
                        new kotlin.Pair<>("city_name", cityName),
                        new kotlin.Pair<>("city_id", String.valueOf(cityId)),
                        new kotlin.Pair<>("prov_name", String.valueOf(Data.getCityProvinceName(cityId))),
                        new kotlin.Pair<>("prov_id", String.valueOf(Data.getCityProvinceID(cityId))),
                        new kotlin.Pair<>("model_name", carInfo.getModel_name()),
                        new kotlin.Pair<>("model_id", carInfo.getModel_id()),
                        new kotlin.Pair<>("series_id", carInfo.getSeries_id()),
                        new kotlin.Pair<>("brand_id", carInfo.getBrand_id()));
                AnalyticsTracker.reportKeyValueEvent("进入购车贷款页面", "来源", "车源详情页购车贷款");
                CommonUtils.openLink(url, CarDetailActivity.this, UrlUtils.loanTypeName(loanInfo.getLoan_type()), false);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        carId = intent.getStringExtra("id");
        judge = intent.getStringExtra("Judge");
        subFlag = intent.getStringExtra("subFlag");

        // A carId extra, if present, wins over id; String.valueOf accepts non-string extras, so an
        // int extra 42 becomes "42".
        Bundle params = intent.getExtras();
        if (params != null) {
            Set<String> set = params.keySet();
            for (String st : set) {
                if (st.equals("carId")) {
                    carId = String.valueOf(params.get(st));
                    // Bundle keys are unique, so the first match is the only one.
                    break;
                }
            }
        }
    }

    private void initViews() {
        // Binding must happen before any view field is used; every visibility call below relies on
        // it.
        ButterKnife.bind(this);
        // loadingDialog is inherited, not declared here; it is created now so the favorite and
        // contact flows can show progress.
        loadingDialog = new LoadingDialog(this);
        // Header actions, the loan entry and the bottom bar start hidden; showBottomViews and the
        // loan callbacks reveal them once data exists.
        compare.setVisibility(View.GONE);
        icon2.setVisibility(View.GONE);
        tip.setVisibility(View.GONE);
        llLoanBuy.setVisibility(View.GONE);
        loan_line.setVisibility(View.GONE);
        lin_bottom.setVisibility(View.GONE);
        // Registers this activity as the error view's reload handler; R.id.refresh in onClick
        // calls loadDetail again.
        mViewStub.setBadReloadClick(this);
    }

    void loadDetail() {
        // Shows the loading state on every call, including reloads.
        mViewStub.showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("fet", "1");

        // The call runs on the io scheduler and results arrive on the main thread, so parseDetail
        // may touch views directly; the subscription is handed to LifecycleScopes.bindToActivity
        // with this activity.
        LifecycleScopes.bindToActivity(ApiClient.request(false, ApiClient.MAIN_HOST, "app/CarDetail/getInfo/" + carId, params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error view with its reload option replaces the content
                        // and the bottom bar stays hidden.
                        mViewStub.showBadNetView();
                        lin_bottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        parseDetail((com.google.gson.JsonObject) o);
                    }

                    public void parseDetail(com.google.gson.JsonObject o) {
                        try {
                            com.google.gson.JsonObject jsonObject = o;
                            // The success member is serialised back to a JSON string so it can be
                            // parsed twice: into CarBaseInfo, and with org.json for cityName.
                            String success = jsonObject.get("success").toString();
                            carInfo = JsonUtils.fromJson(success, CarBaseInfo.class);
                            if (subFlag != null && subFlag.equals("fromSub") && carInfo != null) {
                                AnalyticsTracker.getInstance().trackSubscribeDetail(null, carInfo.getBrand_name(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                            }
                            try {
                                // A missing cityName member throws, and the fallback to an empty
                                // string lets the rest of the parse continue.
                                cityName = new JSONObject(success).getString("cityName");
                            } catch (Exception e) {
                                cityName = "";
                            }
                            lin_bottom.setVisibility(View.GONE);
                            // cityName is assigned above before this block because
                            // showDetailFragment puts it into the fragment arguments.
                            if (carInfo != null) {
                                showDetailFragment();
                                AnalyticsTracker.getInstance().trackSeries(carInfo.getSeries_name());
                                dataLoader.saveCity("CarBasicInfoActivityCity", carInfo.getCityName());
                                showBottomViews();
                                // Browse history and the favorite lookup start only after carInfo
                                // is set, since the history record is built from it.
                                checkFavoriteByCarId();

                                //埋点统计
                                if (null != carInfo.getNewCarPriceBean().getPrice()) {
                                    AnalyticsTracker.getInstance().trackCarDetailView(
                                            carInfo.getCityName(),
                                            carInfo.getBrand_name(),
                                            CommonUtils.levelNameFromId(carInfo.getModelInfo().getLevel()),
                                            carInfo.getSeries_name(),
                                            FileUtil.formatSize((float) carInfo.getPrice()) + "万",
                                            FileUtil.formatSize(Float.parseFloat(carInfo.getNewCarPriceBean().getPrice())) + "万",
                                            CommonUtils.makerNamesFromIds(carInfo.getCar_source()),
                                            CommonUtils.sellerTypeLabel(carInfo.getSeller_type()),
                                            judge,
                                            carInfo.getTel().replace(",", "转"),
                                            carInfo.getId(),
                                            getTrackUserId(), null, null);
                                } else {
                                    AnalyticsTracker.getInstance().trackCarDetailView(
                                            carInfo.getCityName(),
                                            carInfo.getBrand_name(),
                                            CommonUtils.levelNameFromId(carInfo.getModelInfo().getLevel()),
                                            carInfo.getSeries_name(),
                                            FileUtil.formatSize((float) carInfo.getPrice()) + "万",
                                            "",
                                            CommonUtils.makerNamesFromIds(carInfo.getCar_source()),
                                            CommonUtils.sellerTypeLabel(carInfo.getSeller_type()),
                                            judge,
                                            carInfo.getTel().replace(",", "转"),
                                            carInfo.getId(),
                                            getTrackUserId(), null, null);
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or tracking exception is printed and swallowed, so
                            // execution still goes on to hide the loading view and show the bottom
                            // bar.
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded.
                        mViewStub.setVisibility(View.GONE);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lin_bottom.setVisibility(View.VISIBLE);
                    }

                }), this);
    }

    public String getTrackUserId() {
        // Logged-out users are reported as "0" in every analytics call that takes a user id.
        return isLoggedIn() ? UserInfoHelper.getUserId() : "0";
    }

    final void showDetailFragment() {
        // replace swaps out any fragment already in the container, so a reload shows a fresh
        // fragment built from the new carInfo; detailFragment keeps the handle used for refresh
        // after login.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        detailFragment = new CarBaseInfoFragment();
        Bundle argData = new Bundle();
        argData.putString("cityName", cityName);
        argData.putSerializable("baseInfo", carInfo);
        detailFragment.setArguments(argData);
        ft.replace(R.id.fragment, detailFragment);
        ft.commit();
    }

    final void showBottomViews() {
        // Matches the white icon set that updateIconColors(true) uses at the top of the scroll.
        icon1.setImageResource(R.drawable.arrow_white);
        icon2.setVisibility(View.VISIBLE);
        tip.setVisibility(View.VISIBLE);
        compare.setVisibility(View.VISIBLE);
        lin_bottom.setVisibility(View.VISIBLE);
        // Reads the stored compare list so the badge shows whether this car is already in it.
        updateCompareState();
    }

    private void checkFavoriteByCarId() {
        // Runs on a plain background thread because the wait below sleeps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cars opened from the browse history are not recorded again.
                if (!"car_detail_from_look_history".equals(judge)) {
                    dataLoader.addBrowseHistory(carInfo);
                }
                // wait until the car id is available
                while (!CommonUtils.isNotEmpty(carId)) {
                    // Polls every 100 ms; an interrupt is ignored and the loop keeps waiting.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                // While logged out no query is made and the favorite icon is left as it is.
                if (isLoggedIn()) {
                    checkFavorite(carId, false);
                }
            }
        }).start();
    }

    /**
     * Queries the server for the car's favorite state off the main thread and, when
     * submitIfMissing is true and the car is not yet a favorite, adds it.
     */
    private void checkFavorite(final String id, final boolean submitIfMissing) {
        AsyncTasks.runInBackground(new AsyncTasks.AsyncWork() {

            @Override
            public Object call() throws Exception {
                return queryFavorite();
            }

            @Override
            public void onResult(Object result) {
                handleFavoriteResult((GetFavoriteResultBean) result);
            }

            public GetFavoriteResultBean queryFavorite() throws Exception {
                return dataLoader.is_collected(id);
            }

            public void handleFavoriteResult(GetFavoriteResultBean getFavoriteResultBean) {
                // A failed query leaves favorite and the icon unchanged.
                if (getFavoriteResultBean.isSuccess()) {
                    // Exist is compared case-insensitively with "true"; any other value, including
                    // null, counts as not a favorite.
                    if ("true".equalsIgnoreCase(getFavoriteResultBean.getExist())) {
                        updateFavoriteState(true);
                    } else {
                        updateFavoriteState(false);
                        if (submitIfMissing) {
                            // favorite was just set to false, so submitFavorite takes its add
                            // branch; an already favorited car is never removed on this path.
                            submitFavorite();
                        }
                    }
                }
            }
        });
    }

    private void updateFavoriteState(final boolean favorite) {
        // The field is written on the caller's thread, which may be a worker, and the icon update
        // is posted to the main thread.
        this.favorite = favorite;
        AsyncTasks.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (favorite) {
                    add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_selected));
                } else {
                    add_like_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_unselected));
                }
            }
        });
    }

    private void submitFavorite() {
        // Marks the visit as having changed favorites before the server answers, even if the
        // request then fails.
        resultChanged = true;
        loadingDialog.show("提交中");
        loadingDialog.show();
        // The add or delete call runs on a worker; each outcome closes the loading dialog, either
        // directly or through showToast.
        AsyncTasks.execute(new Runnable() {
            @Override
            public void run() {
                // Branches on the stored state: false adds the car with its id and phone, true
                // deletes it by id.
                if (!favorite) {
                    MobclickAgent.onEvent(CarDetailActivity.this, "house_detail");
                    AnalyticsTracker.getInstance().trackFavoriteCar(
                            carInfo.getBrand_name(),
                            CommonUtils.levelNameFromId(carInfo.getModelInfo().getLevel()),
                            carInfo.getSeries_name(),
                            FileUtil.formatSize((float) carInfo.getPrice()) + "万",
                            carInfo.getCityName(),
                            carInfo.getId(),
                            carInfo.getSource_name(),
                            carInfo.getTel().replace(",", "转"),
                            getTrackUserId());
                    RestResult result = dataLoader.addFavorite(carInfo.getId(), carInfo.getTel());
                    if (result.isSuccess()) {
                        updateFavoriteState(true);
                        // The note dialog is built on the main thread, after the loading dialog
                        // closes.
                        AsyncTasks.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                showNoteDialog();
                            }
                        });
                    } else {
                        showToast(result.getMessage());
                    }
                } else {
                    MobclickAgent.onEvent(CarDetailActivity.this, "cancle_house_detail");
                    RestResult result = dataLoader.deleteFavorite(carInfo.getId());
                    if (result.isSuccess()) {
                        updateFavoriteState(false);
                        showToast("取消收藏");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Callable from any thread: the message is posted to the main thread.
     */
    public final void showToast(final String text) {
        loadingDialog.dismiss();
        AsyncTasks.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showMessage(text);
            }
        });
    }

    /**
     * Shown after a successful add; lets the user attach a remark to the new favorite or skip it.
     */
    public void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_like, null);
        final TextView numberText = (TextView) view.findViewById(R.id.numbers);
        TextView writeLater = (TextView) view.findViewById(R.id.write_later);
        final TextView remarkCompleted = (TextView) view.findViewById(R.id.remark_completed);
        final EditText remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
        builder.setView(view);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, e.g. typing "abc" shows 3.
                numberText.setText(String.valueOf(s.length()));
                // Empty text disables the done button and gives it the text4 color; any text
                // enables it in orange.
                if (s.length() == 0) {
                    remarkCompleted.setClickable(false);
                    remarkCompleted.setTextColor(getResources().getColor(R.color.text4));
                } else if (s.length() > 0) {
                    remarkCompleted.setClickable(true);
                    remarkCompleted.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });
        noteDialog = builder.create();
        // Showing a window for an activity that is finishing can fail, so the dialog is skipped
        // then.
        if (!isFinishing()) {
            noteDialog.show();
        }

        remarkCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "CarDetail_collect_Noted");
                String comments = remarkEdit.getText().toString();
                // A second check besides the disabled state; an empty remark only shows a message.
                if (CommonUtils.isEmpty(comments)) {
                    showMessage("备注不能为空");
                } else if (carInfo != null && !CommonUtils.isEmpty(carInfo.getId())) {
                    addFavoriteComment(carInfo.getId(), comments);
                }
            }
        });
        // Set after setOnClickListener, which makes a view clickable, so the button starts
        // disabled while the remark is empty.
        remarkCompleted.setClickable(false);
        writeLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CarDetailActivity.this, "CarDetail_collect_noNote");
                noteDialog.dismiss();
            }
        });
    }

    /**
     * Sends the remark in the background; success closes the note dialog, while failure or a null
     * result keeps it open with an error message.
     */
    private void addFavoriteComment(final String id, final String comment) {
        AsyncTasks.runInBackground(new AsyncTasks.AsyncWork() {

            @Override
            public Object call() throws Exception {
                return submitComment();
            }

            @Override
            public void onResult(Object result) {
                handleCommentResult((RestResult) result);
            }

            public RestResult submitComment() throws Exception {
                return dataLoader.addFavoriteComments(id, comment);
            }

            public void handleCommentResult(RestResult restResult) {
                if (restResult != null && restResult.isSuccess()) {
                    if (noteDialog != null) {
                        noteDialog.dismiss();
                    }
                    CarDetailActivity.this.showMessage(getResources().getString(R.string.add_like_comments_success));
                } else {
                    CarDetailActivity.this.showMessage(getResources().getString(R.string.add_like_comments_failed));
                }
            }
        });
    }

    @Override
    @OnClick({R.id.icon1, R.id.add_like_ll, R.id.icon2, R.id.tip, R.id.contact_ll, R.id.refresh, R.id.compare})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon1:
                onBackPressed();
                break;
            case R.id.refresh:
                loadDetail();
                break;
            case R.id.icon2:
                // Sharing needs the loaded detail; before that the tap does nothing.
                if (carInfo != null) {
                    String modelname = carInfo.getModel_name();
                    ShareHelper.share(CarDetailActivity.this, carInfo.getShared_url(), modelname,
                            carInfo.getPic_url(), "我刚刚在易选看到一款 " + carInfo.getModel_name());
                }
                break;
            case R.id.compare:
                // compareList stays null when no list was stored, so it is created on demand.
                if (compareList == null) {
                    compareList = new ArrayList<>();
                }
                // A visible badge means this car is already in the list, so the tap goes straight
                // to the compare picker instead of adding a duplicate.
                if (num.getVisibility() == View.VISIBLE) {
                    AnalyticsTracker.getInstance().trackStartCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                    MobclickAgent.onEvent(CarDetailActivity.this, "start_compare");
                    startActivityForResult(new Intent(this, CarInfoCmpSelectActivity.class), REQUEST_COMPARE);
                } else {
                    // At 20 entries the car is not added; the dialog offers the picker so some can
                    // be removed first.
                    if (compareList.size() > 19) {
                        BaseDialogBuilder alertHelper = new BaseDialogBuilder(this);
                        alertHelper.setMessage("最多支持添加20款车型").setTitle("温馨提示").setPositiveText("去删除").setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CarDetailActivity.this, CarInfoCmpSelectActivity.class);
                                startActivityForResult(intent, REQUEST_COMPARE);
                            }
                        }).create().show();
                    } else {
                        MobclickAgent.onEvent(CarDetailActivity.this, "add_compare");
                        AnalyticsTracker.getInstance().trackAddToCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                        // New cars go to the front, and the whole list is then stored again as
                        // JSON.
                        compareList.add(0, carInfo);
                        PrefsUtils.putString(CarDetailActivity.this, "compare_car_ids", JsonUtils.toJson(compareList));
                        num.setVisibility(View.VISIBLE);
                        num.setText("" + compareList.size());

                        // Comparing needs two cars: adding to an empty list gives size 1 and stays
                        // here, adding to a one-car list gives 2 and opens the picker.
                        if (compareList.size() > 1) {
                            AnalyticsTracker.getInstance().trackStartCompare(carInfo.getBrand_name(), carInfo.getSeries_name());
                            MobclickAgent.onEvent(CarDetailActivity.this, "start_compare");
                            startActivityForResult(new Intent(this, CarInfoCmpSelectActivity.class), REQUEST_COMPARE);
                        }
                    }
                }
                break;
            case R.id.tip:
                MobclickAgent.onEvent(this, "click_report_button");
                AnalyticsTracker.reportKeyValueEvent("点击举报按钮", "操作", "操作");
                // When logged out, login is requested with REQUEST_REPORT and onActivityResult
                // opens the report once it returns OK.
                if (isLoggedIn()) {
                    openReport();
                } else {
                    requestLogin(REQUEST_REPORT);
                }
                break;
            case R.id.add_like_ll:
                onFavoriteClick();
                break;
            case R.id.contact_ll:
                // No phone or id exists before the detail loads.
                if (carInfo != null) {
                    contactSeller();
                }
                break;
        }
    }

    /**
     * Created on first contact and reused for later taps.
     */
    private PhoneRequestHelper contactHelper;

    private void contactSeller() {
        MobclickAgent.onEvent(this, "buy_car_from_detail");

        startContactSeller();
    }

    private void startContactSeller() {
        if (null == contactHelper) {
            // Each callback closes the loading dialog; analytics record success or failure only
            // when a phone number came back.
            contactHelper = new PhoneRequestHelper(this, new PhoneRequestHelper.PhoneCallback() {
                @Override
                public void onLoading() {
                    loadingDialog.show("正在获取联系方式...");
                    loadingDialog.show();
                }

                @Override
                public void onPhoneResult(String tel) {
                    loadingDialog.dismiss();
                    if (CommonUtils.isNotEmpty(tel)) {
                        AnalyticsTracker.getInstance().trackContactDealer("联系成功", carInfo.getSource_name(), carInfo.getId(), tel, getTrackUserId());
                    }
                }

                @Override
                public void onFailure(String tel) {
                    loadingDialog.dismiss();
                    if (CommonUtils.isNotEmpty(tel)) {
                        AnalyticsTracker.getInstance().trackContactDealer("联系失败", carInfo.getSource_name(), carInfo.getId(), tel, getTrackUserId());
                    }
                }
            });
        }
        // Runs on every tap, with the phone, id, url and source taken from the current carInfo.
        contactHelper.requestPhone(carInfo.getTel(), carInfo.getId(), carInfo.getUrl(), carInfo.getCar_source());
    }

    private void updateCompareState() {
        boolean isFound = false;
        // When the stored JSON is blank, compareList keeps its current value and the car counts as
        // not found.
        String content = PrefsUtils.getString3(this, "compare_car_ids");
        if (!CommonUtils.isBlank(content)) {
            compareList = JsonUtils.parseList(content, CarBaseInfo.class);
            if ((compareList != null) && (compareList.size() > 0)) {
                int compareListSize = compareList.size();
                // The badge shows the list size, not this car's position: a car among three stored
                // ones shows 3.
                for (int i = 0; i < compareListSize; i++) {
                    CarBaseInfo carBaseInfo = compareList.get(i);
                    if (carBaseInfo.getId().equals(carId)) {
                        isFound = true;
                    }
                }
            }
        }

        // A hidden badge also tells onClick to add the car rather than open the picker.
        if (isFound) {
            num.setVisibility(View.VISIBLE);
            num.setText("" + compareList.size());
        } else {
            num.setVisibility(View.GONE);
            num.setText("");
        }
    }

    private void openReport() {
        // Taps before the detail loads are ignored.
        if (carInfo != null) {
            MobclickAgent.onEvent(this, "enter_report");
            AnalyticsTracker.reportKeyValueEvent("进入车源举报", "状态", "成功");
            Intent intent = new Intent(this, TipActivity.class);
            intent.putExtra("carId", carInfo.getId());
            startActivity(intent);
        }
    }

    private void onFavoriteClick() {
        if (carInfo != null) {
            // When logged out, login is requested, and onActivityResult then calls checkFavorite
            // with submitIfMissing true.
            if (isLoggedIn()) {
                submitFavorite();
            } else {
                requestLogin(REQUEST_FAVORITE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Callers get RESULT_OK only if a favorite was toggled during this visit, so they can tell
        // that favorites changed.
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public void refreshFavorite() {
        // Re-reads the favorite state without toggling; does nothing while logged out or before
        // the detail loads.
        if (isLoggedIn() && carInfo != null && carInfo.getId() != null) {
            checkFavorite(carInfo.getId(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled for any result code because the picker may have edited the stored list even when
        // it does not return OK.
        if (requestCode == REQUEST_COMPARE) {
            updateCompareState();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FAVORITE:
                    AnalyticsTracker.getInstance().trackLogin("车源详情收藏车辆时登录");
                    if (carInfo != null) {
                        // submitIfMissing true adds the car only if it is not already a favorite,
                        // so logging in never removes an existing one.
                        checkFavorite(carInfo.getId(), true);
                    }
                    if (detailFragment != null) {
                        detailFragment.refresh();
                    }
                    break;
                case REQUEST_REPORT:
                    openReport();
                    break;
            }
        }
    }

    @Override
    public void onScrollChanged(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Header alpha follows the scroll offset across 0 to 500: transparent at the top, opaque
        // beyond 500.
        if (y <= 0) {
            header_rl.setBackgroundColor(Color.argb(0, 255, 255, 255));
            updateIconColors(true);
        } else if (y > 0 && y <= 500) {
            // Alpha is y / 500 * 255, e.g. y = 250 gives 127.5, cast to 127.
            float f = (float) y / (float) 500 * 255;
            header_rl.setBackgroundColor(Color.argb((int) f, 255, 255, 255));
            // Icons turn dark above alpha 200 (y above about 392) and white below 50 (y below
            // about 98); in between the current set is kept, so icons do not flip back and forth
            // at one threshold.
            if (f > 200) {
                updateIconColors(false);
            } else if (f < 50) {
                updateIconColors(true);
            }
        } else {
            header_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
            updateIconColors(false);
        }
    }

    private void updateIconColors(boolean isWhite) {
        // White icons go with the transparent header at the top; dark ones go with the opaque
        // white header.
        if (isWhite) {
            icon1.setImageResource(R.drawable.arrow_white);
            compare.setImageResource(R.drawable.car_duibi);
            tip.setImageResource(R.drawable.car_warning);
            icon2.setImageResource(R.drawable.car_share);
        } else {
            icon1.setImageResource(R.drawable.arrow);
            compare.setImageResource(R.drawable.car_duibi_blk);
            tip.setImageResource(R.drawable.car_warning_blk);
            icon2.setImageResource(R.drawable.car_share_blk);
        }
    }
}
