/*
 * Shows the quick price report for one vehicle as two tabs, a buy-side price check and a sell-side
 * valuation, both built from a single server response. onCreate reads the assessment request from
 * the intent, and loadBaseInfo posts it with a signature. onBaseInfoLoaded then fills the tabs,
 * saves a history entry off the main thread and sends entry analytics. Screenshots taken while the
 * activity is visible are cropped, watermarked and offered in a share dialog. A countdown started
 * after loading may prompt for login at most once per stored day.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.data.EvalResultInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.assess.NewEvalResultBaseInfo;
import com.privetor.fragment.BuyAssessFragment;
import com.privetor.fragment.SellAssessFragment;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ScreenCaptureUtils;
import com.privetor.util.ScreenShotObserver;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.share.ShareUtils;
import com.privetor.activity.comstoncamera.PhotoUtils;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.application.ClientInfo;
import com.ralrevel.toc.component.ThrottleClickListener;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.module.assess.ad.AssessTopAdView;
import com.ralrevel.toc.module.assess.quick.SellAssessBottomView;
import com.ralrevel.toc.module.dialog.ShotScreenShareDialogFragment;
import com.ralrevel.toc.tracking.Tracker;
import com.common.crypt.Crypt;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.anko.DimensionsKt;

//desc: 新版的快速查价报告，包含两个报告界面，分别是买车查价报告和卖车估值报告
public class NewAssessResultActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult; a RESULT_OK reply for it opens AdviseActivity.
     */
    private static final int REQUEST_ADVISE = 10;
    private FrameLayout bottomBar;
    private SellAssessBottomView sellBottomView;
    private ScreenShotObserver shotScreenHelper;
    /**
     * True while the screenshot share dialog is open, so further screenshots are ignored until it
     * is dismissed.
     */
    private boolean sharing = false;
    private NetHintView netHintView;

    private Dialog loginDialog;
    /**
     * Taken from the "selectSell" extra; it picks the initial tab, the history type and whether
     * the first tab selection is tracked.
     */
    private boolean sellSelected = false;
    private NewEvalResultBaseInfo evalResultInfo;
    private BaseAssessInfo assessInfo;
    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Formats prices with exactly two decimals, e.g. 12.5 becomes "12.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private AssessTopAdView topAdView;
    /**
     * Visible height of the top ad, updated by the AppBarLayout listener and used as the crop
     * offset in captureScreen.
     */
    private int topOffset = 0;
    private View resultContainer;
    /**
     * Entry source from the intent; it only selects which analytics event onBaseInfoLoaded sends.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assessInfo = (BaseAssessInfo) getIntent().getSerializableExtra("assessInfo");
        setContentView(R.layout.activity_new_assess_result);
        setupTitleBar(R.string.report_title, R.drawable.left_arrow, R.drawable.share_h);
        this.sellSelected = getIntent().getBooleanExtra("selectSell", false);
        from = getIntent().getStringExtra("from");
        // Without assessInfo, initViews and buildQueryParams would dereference null, so the
        // activity closes before either runs.
        if (assessInfo == null) {
            finish();
            return;
        }
        initViews();
        handler = new Handler(Looper.getMainLooper());
        loadBaseInfo();
    }

    /**
     * Builds a history record from assessInfo plus the two formatted prices, using the current
     * time in milliseconds as the id.
     */
    private void saveAssessHistory(final String price, final String dealerPrice) {
        AssessHistoryInfo historyInfo = new AssessHistoryInfo();
        historyInfo.setId(System.currentTimeMillis());
        historyInfo.setTitle(assessInfo.getModelName());
        String city = Data.getCityName(NumberUtils.toInt(assessInfo.getCity()));
        // The city name is looked up from the city code first, then taken from the "city_name"
        // extra; if both are blank, no history is saved.
        if (CommonUtils.isBlank(city)) {
            city = getIntent().getStringExtra("city_name");
        }
        if (CommonUtils.isBlank(city)) return;
        historyInfo.setCity(city);
        historyInfo.setRegDate(CommonUtils.parseDateLoose(assessInfo.getRegDate()));
        historyInfo.setMileStr(assessInfo.getMile());
        historyInfo.setAssDate(CommonUtils.formatDateWith(new Date(), "yyyy.MM.dd HH:mm"));
        historyInfo.setBrandId(NumberUtils.toInt(assessInfo.getBrand()));
        historyInfo.setSeriesId(NumberUtils.toInt(assessInfo.getSeries()));
        historyInfo.setModelId(NumberUtils.toInt(assessInfo.getModel()));
        historyInfo.setSeriesName(assessInfo.getSeriesName());
        historyInfo.setPrice(price);
        historyInfo.setDealerPrice(dealerPrice);
        // The history type follows the tab the report was opened for, not the tab currently shown.
        if (sellSelected) {
            historyInfo.setType("sell");
        } else {
            historyInfo.setType("buy");
        }
        dataLoader.addAssessHistory(historyInfo);
    }

    /**
     * Shows the loading state and requests the base report. A transport failure and a failed
     * response both end in showErrorMessage, whose bad-network view offers reload.
     */
    public void loadBaseInfo() {
        netHintView.setVisibility(View.VISIBLE);
        netHintView.showLoading();
        Map<String, String> params = buildQueryParams();
        HttpHelper.newRequest(this).addParams(params).setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT)).buildUrl("util/eval_result/get_base_eval_info").request(new HttpHelper.ResultCallback<JsonObjectInfo<NewEvalResultBaseInfo>>() {
            @Override
            public void onSuccess(JsonObjectInfo<NewEvalResultBaseInfo> body) throws Exception {
                onBaseInfoLoaded(body);
            }

            @Override
            public void onFailed(String msg) {
                showErrorMessage(msg);
            }
        });
    }

    /**
     * Handles the response in order: null, then 401, then non-success, then success. Only the
     * success path reveals the result container and builds the pager.
     */
    private void onBaseInfoLoaded(JsonObjectInfo<NewEvalResultBaseInfo> response) {
        netHintView.setVisibility(View.GONE);
        if (response == null) {
            showErrorMessage("网络开小差了，请检查网络");
            return;
        }
        // A 401 starts the login flow instead of showing an error; a successful login retries the
        // request through the login callback.
        if (response.getCode() == 401) {//登陆错误
            handleUnauthorized();
            return;
        }
        if (!HttpHelper.isSuccess(response)) {
            showErrorMessage(response.getMsg());
            return;
        }
        // Starts the delayed login prompt only after a successful load.
        checkLoginPrompt();
        evalResultInfo = response.getData();
        NewEvalResultBaseInfo.ModelInfoInfo modelInfo = evalResultInfo.getModelInfo();
        // The registration year bounds and brand name are copied into assessInfo before setupPager
        // passes assessInfo to both fragments.
        assessInfo.setMinRegYear(modelInfo.getMinRegYear());
        assessInfo.setMaxRegYear(modelInfo.getMaxRegYear());
        assessInfo.setBrandName(modelInfo.getBrandName());
        setupPager();
        netHintView.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        //缓存经销商收购价格和经销商售价
        ThreadPoolUtils.execute(() -> showDealerPrices());
        // Everything below is analytics only, so a missing source just skips it.
        if (from == null) return;
        if (from.equals("sellAssess") || from.equals("buyAssess")) {
            if (CommonUtils.isNotEmpty(evalResultInfo.getTip())) {
                new Tracker().putParam("来源", "免费估值").onEvent("显示行驶里程异常提示");
            }
        }
        switch (from) {
            case "sellAssess"://卖车估值
                AnalyticsTracker.getInstance().trackEnterAssessReport("爱车估值报告",
                                assessInfo.getBrandName(),
                                assessInfo.getSeriesName(),
                                evalResultInfo.getCityInf().getCityName(),
                                assessInfo.getModelName());
                break;
            case "buyAssess"://买车查价
                AnalyticsTracker.getInstance().trackEnterAssessReport("买车查价报告",
                                assessInfo.getBrandName(),
                                assessInfo.getSeriesName(),
                                evalResultInfo.getCityInf().getCityName(),
                                assessInfo.getModelName());
                break;
            case "assessHistory"://估值记录
                new Tracker().putParam("来源", "估值记录").onEvent("进入估值报告页");
                break;
            case "carBaseInfo"://车源详情
                AnalyticsTracker.getInstance().trackEnterAssessReport("车源详情",
                        assessInfo.getBrandName(),
                        assessInfo.getSeriesName(),
                        evalResultInfo.getCityInf().getCityName(),
                        assessInfo.getModelName());
                break;
            case "photoAssess"://拍照查询
                new Tracker().putParam("来源", "拍照查车价报告页").onEvent("进入估值报告页");
                break;
            default:
                break;
        }
    }


    /**
     * Runs on the thread pool. Both prices must parse as doubles; otherwise Double.valueOf throws
     * and no history entry is written.
     */
    private void showDealerPrices() {
        EvalResultInfo evalInfo = evalResultInfo.getEvalResult();
        String price = priceFormat.format(Double.valueOf(evalInfo.getDealer_buy_price()));
        String dealerPrice = priceFormat.format(Double.valueOf(evalInfo.getDealer_price()));
        saveAssessHistory(price, dealerPrice);
    }

    /**
     * Logs out first when isAppReady is true, then opens login. run reloads the report, and
     * onCompleted finishes this activity after a 50 ms delay on the main handler.
     */
    private void handleUnauthorized() {
        if (isAppReady()) LoginManager.logout(this);
        LoginManager.startLogin(this, new ReportableEvent(){
            @Override
            public void run() {
                loadBaseInfo();
            }

            private void finishActivity() {
                finish();
            }
            @Override
            public void onCompleted() {
                handler.postDelayed(()->finishActivity(), 50L);
            }

        }, "免费估值登陆查询");
    }

    /**
     * The signature covers only the seven request values plus "from", concatenated in this fixed
     * order. A null value is concatenated as the text "null" by Java string concatenation. Fields
     * added after the sign are not part of the signed text.
     */
    private Map<String, String> buildQueryParams() {
        Map<String, String> params = new HashMap<>();
        params.put("prov", assessInfo.getProv());
        params.put("city", assessInfo.getCity());
        params.put("brand", assessInfo.getBrand());
        params.put("series", assessInfo.getSeries());
        params.put("model", assessInfo.getModel());
        params.put("regDate", assessInfo.getRegDate());
        params.put("mile", assessInfo.getMile());
        params.put("from", "android");
        String text = params.get("prov") +
                params.get("city") +
                params.get("brand") +
                params.get("series") +
                params.get("model") +
                params.get("regDate") +
                params.get("mile") +
                params.get("from");
        String sign = Crypt.getEncryptText(dataLoader.getContext(), text);
        params.put("sign", sign);
        // Reads the intent extra directly, so it matches sellSelected.
        params.put("eval_channel", getIntent().getBooleanExtra("selectSell", false) ?
                "favor_car_eval" : "buy_car_eval");
        params.put("cpu_type", Build.CPU_ABI);
        params.put("mobile_brand", Build.BRAND + "  " + Build.MODEL);
        params.put("device_token", ClientInfo.getDeviceId());
        return params;
    }

    /**
     * An empty message skips the toast, but the bad-network view is still shown.
     */
    private void showErrorMessage(String errorMsg) {
        if (CommonUtils.isNotEmpty(errorMsg)) {
            ToastUtils.showShortToast(this, errorMsg);
        }
        netHintView.showBadNetView();
    }

    /**
     * Wires clicks, the bottom view and the screenshot listener. It runs before any data arrives,
     * so the result container stays invisible until onBaseInfoLoaded reveals it.
     */
    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        topAdView = (AssessTopAdView) findViewById(R.id.ad_view);
        sellBottomView = findViewById(R.id.sell_assess_bottom);
        sellBottomView.setBaseAssessInfo(assessInfo);
        bottomBar = findViewById(R.id.fl_bottom_bar);
        netHintView = (NetHintView) findViewById(R.id.net_hint_view);
        // Reload clicks are throttled to one per 500 ms and routed to onClick, which reloads the
        // report and refreshes the ad.
        netHintView.setBadReloadClick(new ThrottleClickListener(500L, it -> {
            onClick(it);
            return null;
        }));
        resultContainer = findViewById(R.id.result_container);
        resultContainer.setVisibility(View.INVISIBLE);
        // Tapping the result area shares the report through onClick.
        resultContainer.setOnClickListener(this);
        dataLoader.saveCity("AssessResultActivityCity", Data.getCityName(NumberUtils.toInt(assessInfo.getCity())));
        registerShotListener();
        ((AppBarLayout)findViewById(R.id.appBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Example: a 300 px ad with the bar scrolled by 120 px gives topOffset 180.
                topOffset = topAdView.getHeight() - Math.abs(i);
            }
        });
    }

    private void registerShotListener() {
        shotScreenHelper = ScreenShotObserver.attach(this);
        shotScreenHelper.setListener(new ScreenShotObserver.ScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Screenshots are ignored before the pager exists, when no path is given, or while
                // a share dialog is already open.
                if (viewPager == null ||
                        !CommonUtils.isNotEmpty(imagePath) ||
                        sharing) return;
                captureScreen(imagePath);
                // Tab 0 is the buy report and any other tab is the sell report.
                if (viewPager != null && viewPager.getCurrentItem() == 0){
                    AnalyticsTracker.getInstance().trackAssessReportScreenshot("买车查价报告");
                } else {
                    AnalyticsTracker.getInstance().trackAssessReportScreenshot("卖车估值报告");
                }
            }
        });
    }

    /**
     * Shows v as the only child of the bottom bar. It returns early if v is already the first
     * child, detaches v from any old parent because a view can have only one parent, and converts
     * its layout params to FrameLayout ones.
     */
    public void updateBottomBar(View v) {
        if (bottomBar.getChildAt(0) == v) {
            return;
        }
        ViewParent parent = v.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
        bottomBar.removeAllViews();
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        FrameLayout.LayoutParams lp = layoutParams == null ?
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(layoutParams);
        bottomBar.addView(v, lp);
    }

    /**
     * Writes the bitmap under "autoval/img" in external storage and asks the media scanner to
     * index it. Every path returns "ok", including a null bitmap, a null name and a caught
     * exception.
     */
    public String saveShareImage(Bitmap bitmap, String bitmapName) {
        try {
            String state = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (bitmap == null || bitmapName == null || !CommonUtils.isNotEmpty(state)) {
                return "ok";
            }
            File appDir = new File(state + File.separator + "autoval" + File.separator + "img");
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            File file = new File(appDir, bitmapName);
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                //通过io流的方式来compress图片
                fos.write(PhotoUtils.compressBitmap(bitmap, 100).toByteArray());
                //安全有效的关闭各种流
                fos.flush();
                fos.close();
            }
            //把图片插入到系统图片库
            Uri imgUri = Uri.fromFile(file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,imgUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "ok";
    }

    //截屏分享
    public void captureScreen(String imagePath) {
        // The current page's fragment must implement ScrollablePage, otherwise the cast throws; a
        // page without a scroll view ends the capture.
        ScrollablePage page = ((ScrollablePage) pagerAdapter.getItem(viewPager.getCurrentItem()));
        if (page == null || page.getScrollView() == null) return;
        NestedScrollView scrollView = page.getScrollView();

        Bitmap longShotBitmap = BitmapFactory.decodeFile(imagePath);// 获取屏幕截图，该bitmap是安卓截屏后的原图，请勿直接使用！
        if (longShotBitmap == null) return;
        int actionBarHeight;
        int statusHeight = UiHelper.getStatusBarHeightFromContext(this);
        // The title bar and tab bar heights are taken as 50 dp and 48 dp.
        actionBarHeight = DimensionsKt.dip(this, 50) + DimensionsKt.dip(this, 48);
        // 合能成分享图的x y坐标
        int shotX = 0;
        // Example: at density 3 with a 72 px status bar and topOffset 0, shotY = 0 + 72 + 294 =
        // 366.
        int shotY = topOffset + statusHeight + actionBarHeight;
        int longShotAllHeight = longShotBitmap.getHeight();
        // 分享图只截取可视化范围
        int shotShareHeight = ((scrollView.getHeight() - topOffset));
        // imgHeight is measured without the status bar, e.g. 366 + 1800 - 72 = 2094 for an 1800 px
        // scroll view.
        int imgHeight = shotY + shotShareHeight - statusHeight;
        // Clamps the crop to the screenshot; with a 2000 px image, 366 + 1800 = 2166 exceeds it,
        // so the height becomes 2000 - 366 = 1634.
        if (shotY + shotShareHeight > longShotAllHeight) {
            shotShareHeight = longShotAllHeight - shotY;
        }
        // 下面代码将分享图拼成一张完整的图
        // 截取屏幕范围内的分享图
        Bitmap shareBitmap = Bitmap.createBitmap(longShotBitmap, shotX, shotY, longShotBitmap.getWidth(), shotShareHeight);
        // 将水印图片和分享图拼接上，得到第二块的图
        Bitmap bitmap2 = ScreenCaptureUtils.tileBitmap(shareBitmap,
                BitmapFactory.decodeResource(getResources(), R.drawable.watermark));
        // 拼接到第二块图上
        Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_report_foot);
        // Stacks the watermarked crop, a shadow strip and the report footer vertically into the
        // final share image.
        Bitmap shareBitmap2 = ScreenCaptureUtils.mergeBitmapsVertical(bitmap2,
                BitmapFactory.decodeResource(getResources(), R.drawable.img_share_report_shadow),
                bottomBitmap);

        showShareDialog(imagePath, shareBitmap2, imgHeight);
    }

    /**
     * Sets sharing before showing the non-cancelable dialog; the dismiss listener clears it, so
     * screenshots are handled again afterwards.
     */
    private void showShareDialog(String imagePath, Bitmap shareBitmap2, int imgHeight) {
        sharing = true;
        ShotScreenShareDialogFragment dialogFragment = new ShotScreenShareDialogFragment();
        dialogFragment.setCancelable(false);
        dialogFragment.setBitmap(shareBitmap2);
        Bundle args = new Bundle();
        args.putString("img_path", imagePath);
        args.putInt("shot_height", imgHeight);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "SHOT_SCREEN_DIALOG");
        dialogFragment.setDismissListener(dialog -> sharing = false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screenshot observer runs only between onStart and onStop.
        shotScreenHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        shotScreenHelper.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the login countdown so its onFinish cannot show a dialog after the activity is
        // destroyed.
        loginTimer.cancel();
    }

    /**
     * The adapter reads the fragments and pageTitles lists. Both fragments get the same arguments
     * bundle.
     */
    private void setupPager() {
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        Bundle args = new Bundle();
        args.putSerializable("info", evalResultInfo);
        args.putSerializable("assessInfo", assessInfo);
        BuyAssessFragment f1 = new BuyAssessFragment();
        f1.setArguments(args);
        SellAssessFragment f2 = new SellAssessFragment();
        f2.setArguments(args);
        // Both lists are cleared first so a reload after an error does not add the tabs a second
        // time.
        fragments.clear();
        pageTitles.clear();
        fragments.add(f1);
        pageTitles.add("买车查价");
        fragments.add(f2);
        pageTitles.add("卖车估值");
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Removing the listener before adding it keeps a single registration across reloads.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (sellSelected) {
            //点击去卖车的情况,将页面选中到卖车估值
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewPager.setCurrentItem(1);
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Shows the sell bottom view only on tab 1 and tracks tab switches.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        private boolean firstSelection = true;

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                sellBottomView.setVisibility(View.GONE);
            } else {
                sellBottomView.setVisibility(View.VISIBLE);
            }
            // When the page opened on the sell tab, the first selection comes from the automatic
            // jump in setupPager, so it is not tracked as a user switch.
            if (!firstSelection || !sellSelected) {
                if (position == 0) {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "sell_car_buy_car");
                    AnalyticsTracker.getInstance().trackReportTabSwitch("切换至买车查价");
                } else {
                    MobclickAgent.onEvent(NewAssessResultActivity.this, "buy_car_sell_car");
                    AnalyticsTracker.getInstance().trackReportTabSwitch("切换至卖车估值");
                }
            }
            firstSelection = false;
        }
    };

    List<Fragment> fragments = new ArrayList<>();
    List<String> pageTitles = new ArrayList<>();

    @Keep
    @Nullable
    public BaseAssessInfo getAssessInfo() {
        return assessInfo;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reload id comes from the library's resources; that button reloads the report and
        // refreshes the top ad.
        if (id != com.branerio.library.R.id.reload) {
            switch (id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.result_container:
                    AnalyticsTracker.getInstance().trackAssessShareCategory("估值报告");
                    shareReport();
                    break;
                default:
                    break;
            }
        } else {
            loadBaseInfo();
            topAdView.refresh();
        }
    }

    //分享报告
    public void shareReport() {
        // Sharing needs a loaded report with a non-empty share image; otherwise nothing happens.
        if (evalResultInfo == null || !CommonUtils.isNotEmpty(evalResultInfo.getShareImg()))
            return;
        ShareUtils.shareWebLink(NewAssessResultActivity.this,
                evalResultInfo.getShareUrl(),
                evalResultInfo.getShareTitle(),
                evalResultInfo.getShareImg(),
                evalResultInfo.getShareText(),
                new ShareUtils.ShareListener(NewAssessResultActivity.this) {
                    @Override
                    public void onStart(SHARE_MEDIA name) {
                        super.onStart(name);
                        new Tracker().putParam("来源", "快速估值报告").onEvent("分享报告");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ADVISE) {
            startActivity(new Intent(this, AdviseActivity.class));
        }
    }

    /**
     * Implemented by the report fragments so captureScreen can read the visible height of the
     * current page.
     */
    public interface ScrollablePage {
        int getPageIndex();

        NestedScrollView getScrollView();
    }

    /**
     * The countdown only waits: onTick is empty, and all the work happens in onFinish after the
     * full duration.
     */
    private class LoginCountdown extends CountDownTimer {

        public LoginCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 卖车页面有弹窗，不能显示登陆对话框
            if (isSellDialogShowing()) return;
            if (!isAppReady()) {
                showLoginDialog();
            }
            //登录弹窗显示，标记更新当天
            String date = CommonUtils.formatDay(new Date());
            // The date is stored even when no dialog was shown because isAppReady was true.
            dataLoader.save(NewAssessResultActivity.this, "lastLoginTime", date);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Starts the countdown only if the stored day differs from today as formatted by formatDay and
     * isAppReady is false.
     */
    private void checkLoginPrompt() {
        String loginTime = dataLoader.load(this, "lastLoginTime", "2018-05-01");
        String today = CommonUtils.formatDay(new Date());
        if (!loginTime.equals(today)) {
            if (!isAppReady()) {
                loginTimer.start();
            }
        }
    }

    private boolean isSellDialogShowing() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SELL_DIALOG");
        return fragment != null && fragment.isVisible();
    }

    /**
     * Prompts 12 seconds after a successful load, ticking once a second.
     */
    private NewAssessResultActivity.LoginCountdown loginTimer = new NewAssessResultActivity.LoginCountdown(12000, 1000);

    private void showLoginDialog() {
        loginDialog = new BaseDialogBuilder(this)
                .setMessage("登录后可以获得更多查询服务，是否去登录？")
                .setPositiveText("去登录")
                .setCancelable(false)
                .setPositiveListener(v -> onLoginDialogClick(v))
                .create();
        loginDialog.show();
    }

    private void onLoginDialogClick(View v) {
        LoginManager.startLogin(this, new ReportableEvent() {
            @Override
            public void run() {

            }
        }, "快速估值报告登录弹框");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the prompt on return once isAppReady is true, for example after logging in
        // from the dialog.
        if (isAppReady() && loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    /**
     * Counts a TextView's numeric text toward a target over 300 ms. It holds the view weakly so
     * the timer does not keep it alive.
     */
    public final static class PriceAnimator {
        private DecimalFormat formatter = new DecimalFormat("0.00");
        private WeakReference<TextView> textViewRef;
        private CountDownTimer animTimer;

        public PriceAnimator(TextView priceTextView) {
            this.textViewRef = new WeakReference<>(priceTextView);
        }

        /**
         * Cancels any running animation and starts from the current text, or from 0 if the text is
         * blank. Both the text and the target must parse as doubles.
         */
        public void animateTo(String text) {
            if (this.animTimer != null) {
                animTimer.cancel();
            }
            double current = Double.parseDouble(CommonUtils.isBlank(textViewRef.get().getText().toString()) ? "0" :
                    textViewRef.get().getText().toString());
            double target = Double.parseDouble(text);
            // The difference is split into 30 steps of the 10 ms ticks, e.g. from 10.00 to 13.00
            // each step adds 0.10.
            double changeUnit = (target - current) / 30;
            animTimer = new CountDownTimer(300, 10) {
                private double unitPrice = 0d;

                @Override
                public void onTick(long millisUntilFinished) {
                    unitPrice += changeUnit;
                    if (textViewRef.get() != null) {
                        textViewRef.get().setText(formatter.format(current + unitPrice));
                    }
                }

                @Override
                public void onFinish() {
                    if (textViewRef.get() != null) {
                        textViewRef.get().setText(formatter.format(target));
                    }
                }
            };
            animTimer.start();
        }
    }

    public static void openResultPage(Activity activity, View progressView, Map<String, String> params) {
    }
}
