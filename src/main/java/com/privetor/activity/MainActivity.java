/*
 * Runs the launch splash screen and ends by opening NaviActivity, with a display ad, a saved
 * in-house ad or a cover image shown first. After a version upgrade, onCreate opens IndexActivity
 * and asks for permissions only when it returns; otherwise it asks for permissions right away, and
 * that answer calls goToNavi. goToNavi fetches the ad configuration and, after 5 seconds, falls
 * back to navigating. The "openPage" slot's channels are tried in order by nextChannel, and the
 * cover image is used when none works. Shared fields timer, skipTimer, navigated and adFinished
 * decide which path navigates, and postNavi lets only the first caller start NaviActivity.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import com.privetor.util.ScreenUtils2;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.api.HttpRequestUtil4SpecialUse;
import com.privetor.api.ApiClient;
import com.privetor.data.AdUsualInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.CoverInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.GetADResultBean;
import com.privetor.data.OnlineInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SystemScreenBean;
import com.privetor.net.HttpHelper;
import com.privetor.util.JsonUtils;
import com.privetor.util.ActivityStack;
import com.ralrevel.toc.helper2.AdHelper;
import com.ralrevel.toc.helper2.YearMonthHelper;
import com.ralrevel.toc.module.index.IndexActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnTouchListener so that touches on splashImage, once it shows the cover or an
 * api-channel ad, reach handleAdClick through onTouch.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = "MainActivity";

    /* 启动首屏的请求码 */
    private static final int REQUEST_CODE_INDEX = 100;

    /**
     * Message codes handled by AdHandler. MSG_COVER carries the CoverInfo in obj; MSG_AD carries
     * nothing and reads the static currentAd instead.
     */
    private static final int MSG_COVER = 1;
    private static final int MSG_AD = 2;

    /**
     * Set by loadApiAd from the first item of the api response, before MSG_AD is sent. Read by
     * AdHandler and handleAdClick.
     */
    static GetADResultBean.ADBean currentAd;
    /**
     * Id of the api or gdt channel now being tried. It is sent with every openPage ad counter call
     * for those channels.
     */
    static String currentAdId = "";

    /**
     * Static, so it is shared by every instance in the process. onCreate clears it and only postNavi
     * sets it. It guards postNavi and the image-load callbacks so NaviActivity starts once per splash.
     */
    public static boolean navigated = false;
    /**
     * 各广告位的广告配置
     */
    public static HashMap<String, AdUsualInfo> adInfoMap = new HashMap<String, AdUsualInfo>();
    /**
     * 开屏广告位的广告配置
     */
    private static AdUsualInfo currentAdInfo;
    /**
     * 显示广告提示文字
     */
    private TextView adTipsView;

    /**
     * Kept in a field so that onNoAD can attach it to skipView again after skipView was passed to
     * SplashAD.
     */
    private View.OnClickListener skipClickListener;


    /**
     * Handler for image loader, display image
     */
    Handler handler;

    /**
     * Set only when the user taps the cover in handleAdClick. The fallback TimerTask in goToNavi
     * checks it so that it does not navigate a second time.
     */
    boolean navigating = false;
    /**
     * targetUrl and adTitle come from loadCover (adTitle also from loadApiAd), and handleAdClick
     * uses them when the cover is tapped. imageUrl is what AdHandler loads into splashImage.
     */
    String targetUrl;
    String imageUrl;
    String adTitle;


    /**
     * Id of the saved in-house ad shown by showAd. Its counter calls use this id rather than
     * currentAdId.
     */
    private String adId = "";

    /**
     * Click target of the saved in-house ad. A tap on that ad navigates only when this is
     * non-empty.
     */
    String clickUrl = "";

    /**
     * Fallback timer used by goToNavi. Every path that displays an ad cancels it and sets it to
     * null. Later load callbacks test for null, so only the first ad that appears starts the skip
     * countdown. A null timer also stops handlePermissionResult from calling goToNavi.
     */
    Timer timer = new Timer();
    /**
     * Counts down 5100 ms in 1000 ms steps. With integer division in onTick, the first tick at
     * about 5100 ms shows 5 and later ticks show 4, 3, 2 and 1. onFinish then navigates.
     */
    SkipCountDownTimer skipTimer = new SkipCountDownTimer(this, 5100L,
            1000L);
    /**
     * Replaced by the parsed api response in loadApiAd. handleAdClick reads its first item again
     * to find the deep link or landing page.
     */
    GetADResultBean adResult = new GetADResultBean();
    /* 所在城市id */
    int cityId = 11;
    /* 使用讯飞广告 */
    boolean hasXunfeiAd = false;
    /* User agent */
    private String userAgent = "";

    /* 跳过按钮 */
    private TextView skipText;
    /**
     * Hidden until an ad or cover starts showing. Tapping it runs skipClickListener, and skipText
     * shows the seconds left.
     */
    private View skipView;

    /*** 广告图片 */
    ImageView splashImage;
    /* 广告渠道列表 */
    private List<AdUsualInfo.ChannelBean> channels;

    /* 点击图片坐标 */
    private int downX = 0;
    /**
     * Touch position recorded on ACTION_DOWN. The up values are copied from the down values, and
     * all four are put into each click-tracking URL.
     */
    private int downY = 0;
    private int upX = 0;
    private int upY = 0;

    /**
     * Set to true by both the granted and the denied callback, so it means the permission request
     * has been answered. navigateIfReady does nothing until then.
     */
    boolean permissionsGranted = false;
    /**
     * 控制 开屏广告流程走向，内部需要被设置为true 才可以跳转到首页
     */
    public boolean adFinished = false;
    /* 正在启动首屏 */
    private boolean launchingIndex = false;
    /* 页面是否处于前台 */
    private boolean resumed = false;
    /* 广告配置尚未加载成功 */
    boolean useLocalChannels = true;

    ///////////////////////////////////////////////////////////////////////////
    // 广告相关方法
    ///////////////////////////////////////////////////////////////////////////

    private static class AdHandler extends Handler {
        /**
         * 此handler 是主线程handler 初始化 也是在主线程初始化的
         */
        private WeakReference<MainActivity> activityRef;

        /**
         * Holds the activity weakly, so a queued message does not keep a destroyed activity
         * reachable. handleMessage drops messages once the reference is cleared.
         */
        public AdHandler(MainActivity activity) {

            activityRef = new WeakReference<MainActivity>(activity);
        }


        /**
         * Both cases load imageUrl into splashImage with intro_default as the placeholder. In the
         * onLoadStart callback they act only when navigation has not happened and timer is still
         * non-null. They then cancel timer, start the skip countdown and send the display
         * tracking.
         */
        @Override
        public void handleMessage(Message msg) {

            final MainActivity activity = activityRef.get();
            // Drops the message when the activity has been collected or is finishing, because the
            // code below touches its views.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_COVER:

                    // The CoverInfo was put into obj by loadCover on its worker thread. It is used
                    // only for the monitor URL below.
                    final CoverInfo coverInfo = (CoverInfo) msg.obj;
                    ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.intro_default);

                    ImageUtils.load(activity.imageUrl, activity.splashImage, options, new ImageUtils
                            .LoadCallback() {

                        @Override
                        public void onLoadStart() {

                            Log.d(TAG, "timer canceled by load image complete.");
                            if (!navigated) { // 注意生命周期，可能在此时已经跳转进入首屏
                                activity.skipView.setVisibility(View.VISIBLE);
                                // The null check means only the first ad or cover to appear starts
                                // skipTimer. Setting timer to null also stops goToNavi's pending
                                // task from running.
                                if (activity.timer != null) {
                                    activity.timer.cancel();
                                    activity.timer.purge();
                                    activity.timer = null;
                                    if (activity.skipTimer != null) {
                                        activity.skipTimer.start();
                                    }

                                    //统计广告展示
                                    if (coverInfo != null && !CommonUtils.isBlank(coverInfo.getAd_monitor_url())) {
                                        activity.reportAdMonitor(coverInfo.getAd_monitor_url());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLoadEnd() {
                        }
                    });
                    break;

                // Relies on loadApiAd having set currentAd before it sent this message.
                case MSG_AD:

                    ImageUtils.DisplayOptions option = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.intro_default);

                    ImageUtils.load(activity.imageUrl, activity.splashImage, option, new ImageUtils
                            .LoadCallback() {

                        @Override
                        public void onLoadStart() {

                            // 曝光统计
                            HttpRequestUtil4SpecialUse.sendAdCounter(activity, currentAdId, "3", "5", "openPage");
                            Log.d(TAG, "timer canceled by load image complete.");
                            if (!navigated) { // 注意生命周期，可能在此时已经跳转进入首屏
                                // loadApiAd made the image not clickable. onTouch ignores taps on
                                // an api ad while it is not clickable, so clicks count only from
                                // this callback on.
                                activity.splashImage.setClickable(true);
                                activity.skipView.setVisibility(View.VISIBLE);
                                if (activity.timer != null) {
                                    activity.timer.cancel();
                                    activity.timer.purge();
                                    activity.timer = null;
                                    if (activity.skipTimer != null) {
                                        activity.skipTimer.start();
                                    }
                                    // 讯飞广告 广告来源标识
                                    String adMark = currentAd.getAd_source_mark();
                                    if (!CommonUtils.isBlank(adMark)) {
                                        activity.adTipsView.setText(adMark + "|广告");
                                        activity.adTipsView.setVisibility(View.VISIBLE);
                                    }
                                    // 发送曝光监测
                                    ArrayList<String> impr_Url_List = MainActivity.currentAd.getImpr_Url_List();
                                    if (impr_Url_List != null) {
                                        // Every impression URL is requested, but only the first
                                        // one (i == 0) is also reported with the content id. A
                                        // list of 3 URLs gives 3 requests and 1 report.
                                        for (int i = 0; i < impr_Url_List.size(); i++) {
                                            String impr_Url_str = impr_Url_List.get(i);
                                            AdHelper.INSTANCE.requestUrl(impr_Url_str);

                                            // 讯飞报告
                                            if (i == 0) {
                                                AdHelper.INSTANCE.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_IMPR_URL,
                                                        impr_Url_str, MainActivity.currentAd.getContent_id());
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void onLoadEnd() {
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Weak reference for the same reason as AdHandler. Both callbacks do nothing once the activity
     * is gone.
     */
    private static class SkipCountDownTimer extends CountDownTimer {
        private WeakReference<MainActivity> activityRef;

        SkipCountDownTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            // Shows 0s. It navigates only when IndexActivity is not being launched, because
            // onActivityResult restarts the flow from there.
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.skipText.setText("跳过(0s)");

                // 没有正在启动首屏时，执行页面跳转
                if (!activity.launchingIndex) {
                    activity.postNavi("", "");
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                // Whole seconds left, rounded down. For example, 3100 ms left gives "跳过(3s)".
                activity.skipText.setText("跳过(" + millisUntilFinished / 1000 + "s)");
            }
        }
    }


    /**
     * Order matters. The handler must exist before any postNavi call. navigated must be reset
     * before any path can navigate. The fullscreen flag is set before the content view is
     * inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        userAgent = AdHelper.INSTANCE.getUserAgent(this);

        handler = new AdHandler(this);
        // navigated is static and stays true after a previous splash has navigated. Without this
        // reset, postNavi would never start NaviActivity again in the same process.
        navigated = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        MobclickAgent.openActivityDurationTrack(false);

        // Must be assigned before startIndexIfNeeded and the permission callbacks, which call
        // onUpgradeDb and startInitLocation on it.
        dataLoader = DataLoader.getInstance(this);

        YearMonthHelper.INSTANCE.setCompanyText(this, (TextView) findViewById(R.id.tv_bottom));

        adTipsView = (TextView) findViewById(R.id.ad_tips);
        splashImage = (ImageView) findViewById(R.id.iv_activity);

        skipView = findViewById(R.id.skip);
        skipText = (TextView) findViewById(R.id.tv_skip);

        // Cancelling skipTimer keeps its onFinish from calling postNavi a second time. The
        // navigated flag would also block a second start.
        skipClickListener = view -> {
            Log.d(TAG, "timer canceled by skip text view");
            skipTimer.cancel();
            postNavi("", "");
        };
        skipView.setOnClickListener(skipClickListener);

        setupChannelLogo();

        // The guard avoids registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // 加载线上参数
        loadOnlineParams(this);

        // 判断是否需要启动首屏
        startIndexIfNeeded();
        // While IndexActivity is open, permissions are requested later from onActivityResult.
        if (!launchingIndex) {
            // 如果不需要启动首屏，检查权限
            requestPermissions();
        }
    }

    /**
     * 处理权限请求结果，启动定位并进入广告流程
     *
     * @param grantedIn 是否获得定位权限
     */
    private void handlePermissionResult(boolean grantedIn) {

        // Location is started only when neither location permission was denied.
        if (grantedIn) {
            dataLoader.startInitLocation(this);
        }
        // goToNavi runs only while timer is still non-null and no version upgrade is reported. If
        // timer was already cancelled, no second config load or fallback task is started.
        if (timer != null && !ActivityStack.isVersionUpgraded()) {
            goToNavi();
        }

    }

    /**
     * 请求权限
     */
    private void requestPermissions() {

        // Asks for five permissions. Both outcomes set permissionsGranted. On denial,
        // handlePermissionResult gets true only when both location permissions were granted. For
        // example, denying only READ_PHONE_STATE passes true, and denying ACCESS_COARSE_LOCATION
        // passes false.
        com.branerio.permission.PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                .ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE).request(() -> {
            permissionsGranted = true;
            handlePermissionResult(true);
        }, deniedPermissions -> {
            permissionsGranted = true;
            handlePermissionResult(!deniedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    && !deniedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        });
    }

    /**
     * Shows the gdt channel's ad in fl_ad_content, with skipView passed to SplashAD. The listener
     * below drives the countdown text and navigation.
     */
    private void loadSplashAd() {
        ViewGroup container = (ViewGroup) findViewById(R.id.fl_ad_content);
        new SplashAD(this, container, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_SPLASH_POS_ID",
                new SplashADListener() {

                    // Cancels and nulls timer so that the fallback task and other load callbacks
                    // stand down. It also cancels skipTimer, because onADTick now updates the skip
                    // label.
                    @Override
                    public void onADPresent() {
                        // 显示跳过按钮
                        skipView.setVisibility(View.VISIBLE);
                        HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, currentAdId, "2", "5", "openPage");
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            skipTimer.cancel();
                        }

                    }

                    @Override
                    public void onADClicked() {
                        Log.i(TAG, "onADClicked: ");
                        HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, currentAdId, "4", "5",
                                "openPage");
                        // 重置 开屏广告结束控制位 使用户点击到activity时无法跳转到首屏
                        adFinished = false;
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        Log.i(TAG, "onADTick: ");
                        // Rounds to the nearest second. For example, 2600 ms gives 3 and 400 ms
                        // gives 0, and 0 is what ends the countdown below.
                        int times = Math.round(millisUntilFinished / 1000F);
                        // 按钮显示倒计时
                        skipText.setText(String.format("跳过(%ds)", Integer.valueOf(times)));

                        // 处理倒计时完毕
                        if (times <= 0) {
                            // When the activity is in the background, it only marks the ad
                            // finished. The onResume call to navigateIfReady then opens
                            // NaviActivity when the user returns.
                            if (resumed) {
                                // 页面处于前台，直接尝试跳转
                                tryNavigate();
                            } else { // 页面不在前台，
                                // 将控制位置为true 使用户回到activity后可以跳转
                                adFinished = true;
                            }
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {

                        Log.i(TAG, "onNoAD: code:" + adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                        // 尝试下一个渠道
                        nextChannel();
                        skipView.setOnClickListener(skipClickListener);
                    }

                    @Override
                    public void onADExposure() {
                        HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, currentAdId, "3", "5",
                                "openPage");
                    }

                    @Override
                    public void onADDismissed() {
                        Log.i("MainActivity", "onADDismissed: ");
                        tryNavigate();
                    }

                    // A two-step latch. If adFinished is already true, for example because
                    // onResume set it, it navigates. If adFinished is false, for example after a
                    // click, it only sets it to true, and the next tryNavigate or onResume
                    // navigates.
                    private void tryNavigate() {
                        if (adFinished) { // 未点击广告页面 倒计时后调用
                            postNavi("", "");
                        } else { // 点击了页面
                            adFinished = true;
                        }
                    }
                }, 5000);
        HttpRequestUtil4SpecialUse.sendAdCounter(this, currentAdId, "1", "5", "openPage");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 基本方法
    ///////////////////////////////////////////////////////////////////////////


    /**
     * 页面恢复时，若权限已处理且广告流程已结束则进入导航页
     */
    private void navigateIfReady() {


        // Nothing happens until the permission request has been answered. This method is also what
        // sets adFinished the first time, on resume.
        if (permissionsGranted) {
            if (adFinished) {
                // Starts NaviActivity directly rather than through postNavi, so navigated is not
                // set and only the router extra is passed on.
                Intent intent = new Intent(this, NaviActivity.class).putExtra("router", getIntent()
                        .getStringExtra("router"));
                startActivity(intent);
                finish();
            } else {
                // Not done after a version upgrade, so the IndexActivity flow is not cut short on
                // resume.
                if (!ActivityStack.isVersionUpgraded()) {
                    adFinished = true;
                }
            }
        }
    }

    /**
     * 加载线上参数 <p>
     * <p>
     * 请求成功后更新至DataLoader
     * </p>
     *
     * @param activity Activity
     */
    public static void loadOnlineParams(final Activity activity) {

        // Static GET on the default environment's base URL. It runs without waiting and only
        // stores what comes back.
        HttpHelper.newRequest(activity).baseUrl(ApiClient.getBaseUrl(ApiClient.DEFAULT_ENV)).path(DataLoader.getOpenURL() + "api/app/online_params").get(new HttpHelper.ResultCallback<JsonObjectInfo<OnlineInfo>>() {

            @Override
            public void onSuccess(JsonObjectInfo<OnlineInfo> result) throws Exception {

                handleOnlineParams(result);
            }

            public void handleOnlineParams(JsonObjectInfo<OnlineInfo> info) {

                // Ignores a missing response or missing data. Each phone number overwrites the
                // stored one only when it is non-empty.
                if (info != null && info.getData() != null) {
                    OnlineInfo data = info.getData();
                    DataLoader.setOnlineInfo(data);
                    // 更新 消费者热线 电话
                    String tel = data.getConsumerHotline();
                    if (CommonUtils.isNotEmpty(tel)) {
                        DataLoader.setTel(tel);
                    }
                    // 更新 保卖 电话
                    tel = data.getEnsure_sale_tel();
                    if (CommonUtils.isNotEmpty(tel)) {
                        DataLoader.setEnsureTel(tel);
                    }
                }
            }
        });
    }


    /**
     * 检查版本是否需要启动首屏，检查完毕后记录版本号并执行数据迁移 <p>
     */
    private void startIndexIfNeeded() {

        // Runs the database upgrade with the previous version code, saves the current version,
        // then opens IndexActivity for a result.
        if (ActivityStack.isVersionUpgraded()) {
            int old = ActivityStack.getLastVersionCode();

            dataLoader.onUpgradeDb(old, 0);
            // 记录升级操作
            ActivityStack.saveCurrentVersion();
            // 跳转
            startActivityForResult(new Intent(this, IndexActivity.class), REQUEST_CODE_INDEX);
            // Makes onCreate skip requestPermissions and makes SkipCountDownTimer.onFinish skip
            // navigation until onActivityResult runs.
            launchingIndex = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from IndexActivity continues the flow by requesting permissions. Other
        // request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_INDEX:
                launchingIndex = false;
                requestPermissions();
                break;
        }
    }

    /**
     * Delivered on the main thread. The new city id only affects a later loadCover call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(CityInfo info) {

        cityId = Data.getCityID(info.getCityName());
    }

    // 请求封面图片，在子线程中请求并交给handler处理
    private void loadCover() {

        // getCover is called on a new thread. The fields are set there, and the view work goes to
        // the main thread through the handler.
        new Thread(() -> {
            RestResult cover = dataLoader.getCover(String.valueOf(cityId));
            if (cover.isSuccess()) {
                CoverInfo data = (CoverInfo) cover.getData();
                imageUrl = data.getPicUrl();
                targetUrl = data.getUrl();
                adTitle = data.getTitle();
                Message message = new Message();
                message.what = MSG_COVER;
                message.obj = data;
                handler.sendMessage(message);
            } else {
                // When there is no cover, timer is dropped and skipTimer is started. The splash
                // then ends through SkipCountDownTimer.onFinish about 5 seconds later.
                handler.post(() -> {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (skipTimer != null) {
                        skipTimer.start();
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the asynchronous config request, then schedules the fallback task 5000 ms later. The
     * task never runs if an ad or cover cancelled timer first.
     */
    public void goToNavi() {

        loadAdConfig();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread. With no saved in-house ad it navigates. With a saved
                // ad it shows that ad as "last", but only if the config has loaded; otherwise it
                // navigates.
                if (!navigating) {
                    HashMap<String, String> channel = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");
                    if (channel == null || channel.size() == 0) { // 如果本地没有数据，直接跳转
                        postNavi("", "");
                    } else { // 本地有数据
                        if (!useLocalChannels) { // 广告配置已加载，展示本地保存的广告
                            runOnUiThread(() -> showAd(channel, "last"));
                        } else { // 广告配置未加载，直接跳转
                            postNavi("", "");
                        }
                    }
                }
            }
        };
        Log.d("MainActivity", "timer scheduled in goPageNavi.");
        // timer may already be null when an ad appeared before the permission answer arrived.
        if (timer != null) timer.schedule(task, 5000L);
    }

    /**
     * Posted to the main-thread handler so that it can be called from the Timer thread and from
     * SDK callbacks. navigated is checked and set there, so only the first call starts
     * NaviActivity.
     */
    private void postNavi(String uri, String option) {
        handler.post(() -> {
            if (!navigated) {
                navigated = true;
                Intent intent = new Intent(this, NaviActivity.class);
                String fragment = getIntent().getStringExtra("fragment");
                if (fragment != null && !"".equals(fragment)) {
                    intent.putExtra("fragment", fragment);
                }
                // Extras are added only when present. For example, postNavi(clickUrl, "web") adds
                // newADSwitchUri set to clickUrl and flag "web", and router is always copied from
                // the launch intent.
                if (uri != null && !CommonUtils.isBlank(uri)) {
                    intent.putExtra("newADSwitchUri", uri);
                }
                if (CommonUtils.isNotEmpty(option)) {
                    intent.putExtra("flag", option);
                }
                intent.putExtra("router", getIntent().getStringExtra("router"));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // navigateIfReady runs before resumed is set. During this call the GDT callbacks still
        // treat the page as in the background.
        navigateIfReady();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Stops both countdowns and removes every queued message and posted runnable, including
        // pending postNavi calls, before teardown.
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void reportAdMonitor(final String ad_monitor) {

        try {
            // The monitor call runs on its own thread. The try only covers starting that thread.
            new Thread(() -> dataLoader.callAdMonitor(ad_monitor)).start();

        } catch (Exception e) {
            // 忽略广告统计异常
        }
    }


    /**
     * 读取广告配置
     */
    private void loadAdConfig() {
        // The signature is computed over the five base parameters only. Longitude and latitude are
        // added afterwards, with "0" when no location is saved.
        String channel_value = CommonUtils.getChannelId(MainActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("customer_name", HttpRequestUtil4SpecialUse.CUSTOMER_NAME);
        params.put("app_type", "1");
        params.put("os", "1");
        params.put("version", "3.0.6");
        params.put("app_channel", channel_value);

        params.putAll(HttpRequestUtil4SpecialUse.signParams(params));

        String longitude = dataLoader.load(MainActivity.this, "Longitude", "0");
        String latitude = dataLoader.load(MainActivity.this, "Latitude", "0");
        params.put("longitude", longitude);
        params.put("latitude", latitude);

        HttpHelper.newRequest(this).params(params).path(DataLoader.getOpenURL() + "api/advertise/api_sdk").post(new HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonObject>>() {

            @Override
            public void onSuccess(JsonObjectInfo<com.google.gson.JsonObject> result) throws Exception {

                handleAdConfig(result);
            }

            public void handleAdConfig(JsonObjectInfo<com.google.gson.JsonObject> result) {

                // Any non-null data marks the config as loaded, even when it has no "openPage"
                // entry. Each entry whose value is a JSON object is parsed into adInfoMap under
                // its key, replacing an earlier value. Other entries are skipped.
                if (result != null && result.getData() != null) {
                    useLocalChannels = false;
                    com.google.gson.JsonObject data = result.getData();
                    Set<Map.Entry<String, com.google.gson.JsonElement>> entrySet = data.entrySet();
                    Iterator<Map.Entry<String, com.google.gson.JsonElement>> iterator = entrySet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, com.google.gson.JsonElement> entry = iterator.next();
                        com.google.gson.JsonElement jsonElement = entry.getValue();
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            String key = entry.getKey();
                            String jsonStr = jsonElement.getAsJsonObject().toString();
                            AdUsualInfo adInfo = JsonUtils.fromJson(jsonStr, AdUsualInfo.class);
                            MainActivity.adInfoMap.put(key, adInfo);
                        }
                    }

                    // The cover is used when the openPage slot is missing or its show flag is "0".
                    // Otherwise its channels are saved and tried in order.
                    AdUsualInfo popupAdInfo = MainActivity.adInfoMap.get("openPage");
                    if (popupAdInfo == null) { // 没有开屏广告位对应的配置
                        fallbackToCover();
                    } else {
                        currentAdInfo = popupAdInfo;
                        if ("0".equals(currentAdInfo.getShow())) { // 配置中，广告设置为不展示
                            fallbackToCover();
                        } else { // 配置中，广告设置为展示
                            channels = currentAdInfo.getChannel();
                            saveChannelAd();
                            nextChannel();
                        }
                    }
                }
            }
        });
    }

    /**
     * 回退到原本的流程，显示封面
     */
    private void fallbackToCover() {
        // Setting the touch listener makes a tap on the cover go through onTouch to handleAdClick.
        splashImage.setOnTouchListener(MainActivity.this);
        loadCover();
    }

    /**
     * from is "last" when called by the fallback task and "query" when called by nextChannel. It
     * decides whether onLoadEnd navigates or tries the next channel.
     */
    private void showAd(HashMap<String, String> channel, String from) {
        // 保存广告图片和URL
        String imgUrl = channel.get("img_url");
        clickUrl = channel.get("click_url");
        adId = channel.get("id");
        ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.intro_default);

        ImageUtils.load(imgUrl, splashImage, options, new ImageUtils.LoadCallback() {

            @Override
            public void onLoadStart() {
                HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, adId, "2",
                        "5", "openPage");
                HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, adId, "3",
                        "5", "openPage");
                Log.d(TAG, "timer canceled by load image complete.");
                // Like the AdHandler callbacks, it acts only before navigation and only the first
                // time, while timer is still non-null.
                if (!navigated) { // 注意生命周期，可能在此时已经跳转进入首屏
                    splashImage.setClickable(true);
                    splashImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View pView) {
                            if (CommonUtils.isNotEmpty(clickUrl)) {
                                // 埋点
                                HttpRequestUtil4SpecialUse.sendAdCounter(MainActivity.this, adId, "4",
                                        "5", "openPage");
                                // 跳转
                                postNavi(clickUrl, "web");
                            }
                        }
                    });
                    skipView.setVisibility(View.VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        if (skipTimer != null) {
                            skipTimer.start();
                        }
                    }
                }
            }

            @Override
            public void onLoadEnd() {
                // 当前渠道失败后，判断是否是最后一个
                if ("last".equals(from)) {
                    postNavi("", "");
                } else {
                    //当前渠道失败后，走到下个渠道
                    nextChannel();
                }
            }
        });


        HttpRequestUtil4SpecialUse.sendAdCounter(this, adId, "1", "5", "openPage");

    }

    /**
     * 把广告信息保存到preference中
     */
    private void saveChannelAd() {
        //对广告进行遍历保存本地
        if (channels == null || channels.size() == 0) {
            return;
        }
        for (AdUsualInfo.ChannelBean oneChannel : channels) {
            String channelName = oneChannel.getName();
            String channelId = oneChannel.getId();
            if ("che300_activity".equals(channelName)) {
                if (currentAdInfo.getImg_url() != null && currentAdInfo.getClick_url() != null) {
                    HashMap<String, String> che300_activity = new HashMap<>();
                    che300_activity.put("id", channelId);
                    che300_activity.put("img_url", currentAdInfo.getImg_url());
                    che300_activity.put("click_url", currentAdInfo.getClick_url());
                    dataLoader.saveMap("che300ADChannel", che300_activity);
                }
                break;
            }
        }
    }


    /**
     * 渠道调用
     */
    final void nextChannel() {
        //channels为空表示所有渠道都已尝试失败，走回退流程
        if (channels == null || channels.size() == 0) {

            fallbackToCover();
            return;
        }
        //渠道标识: api、che300_activity、gdt
        AdUsualInfo.ChannelBean adUsualInfo = channels.remove(0);
        String name = adUsualInfo.getName();
        String id = adUsualInfo.getId();
        // Unknown channel names are skipped. The che300_activity channel is also skipped unless a
        // saved ad has both URLs.
        switch (name) {
            case "api":
                currentAdId = id;
                loadApiAd();
                break;
            case "che300_activity":
                //本地保存有有效广告时展示，否则尝试下一个渠道
                HashMap<String, String> channel = (HashMap<String, String>) dataLoader.loadMap("che300ADChannel");
                if (channel != null && channel.size() != 0 && CommonUtils.isNotEmpty(channel.get("img_url")) &&
                        CommonUtils.isNotEmpty(channel.get("click_url"))) {
                    showAd(channel, "query");
                } else {
                    nextChannel();
                }
                break;
            case "gdt":
                currentAdId = id;
                loadSplashAd();
                break;

            default:
                nextChannel();

        }
    }

    /**
     * 功能描述: <br>
     * 加载api渠道的开屏广告
     */
    private void loadApiAd() {

        // Sends screen size and density plus an ad height from ScreenUtils2, then the user agent
        // and MAC address. The base parameters are applied twice, so their values are rebuilt.
        HashMap<String, String> params = CommonUtils.buildBaseParams(this);

        SystemScreenBean sc = AdHelper.INSTANCE.getScreenInfo(this);
        params.put("density", sc.getDensityDpi());
        params.put("dvw", sc.getScreenWidth());
        params.put("dvh", sc.getScreenHeight());
        params.put("adw", sc.getScreenWidth());
        params.put("adh", ScreenUtils2.getAdHeight(
                this, sc.getScreenHeight()));
        params.putAll(CommonUtils.buildBaseParams(this));
        params.put("ua", userAgent);
        params.put("mac", AdHelper.INSTANCE.getMacAddress());
        HttpRequestUtil4SpecialUse.setUserAgent(userAgent);
        // The request runs on the io scheduler and the result is handled on the main thread. A
        // failed request or an unusable response moves to the next channel.
        HttpRequestUtil4SpecialUse.request(HttpRequestUtil4SpecialUse.AD_BASE_URL, "/api/advertise", params).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx
                .android.schedulers.AndroidSchedulers.mainThread()).subscribe(json -> {
            HttpRequestUtil4SpecialUse.sendAdCounter(this, currentAdId, "2", "5", "openPage");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Type type = new com.google.gson.reflect.TypeToken<GetADResultBean>() {}.getType();
            adResult = (GetADResultBean) gson.fromJson(json.toString(), type);
            // An ad is accepted only when the code equals SUCCESS_CODE, ignoring case, and data
            // has at least one item. The first item becomes currentAd.
            if (adResult != null && adResult.getCode().equalsIgnoreCase(HttpRequestUtil4SpecialUse.SUCCESS_CODE)
                    && adResult.getData() != null && adResult.getData().size() > 0) {
                splashImage.setOnTouchListener(this);
                // Stays not clickable until the MSG_AD image callback. Until then, onTouch ignores
                // taps.
                splashImage.setClickable(false);
                currentAd = adResult.getData().get(0);
                imageUrl = currentAd.getImage();
                hasXunfeiAd = true;
                adTitle = currentAd.getTitle();
                Message message = new Message();
                message.what = MSG_AD;
                handler.sendMessage(message);
            } else {
                nextChannel();
            }
        }, throwable -> nextChannel());

        // Sent right after subscribing, so it goes out before any counter sent from the response.
        HttpRequestUtil4SpecialUse.sendAdCounter(this, currentAdId, "1", "5",
                "openPage");
    }

    /**
     * 设置 广告被点击管理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN counts as a click. Returning false lets the touch continue to any click
        // listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hasXunfeiAd && !v.isClickable()) {
                    break;
                }
                downX = (int) event.getX();
                downY = (int) event.getY();
                upX = downX;
                upY = downY;
                handleAdClick();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * 监控用户点击广告行为
     */
    private void handleAdClick() {
        // Any exception in tracking or navigation is swallowed, so a failed click leaves the
        // splash flow as it was.
        try {
            MobclickAgent.onEvent(this, "ad_splash_tap_all");
            if (hasXunfeiAd) {

                HttpRequestUtil4SpecialUse.sendAdCounter(this, currentAdId, "4", "5", "openPage");
                // 统计讯飞渠道的点击量
                MobclickAgent.onEvent(this, "ad_splash_tap_xunfei");

                // 讯飞广告点击监测
                ArrayList<String> allClickUrl = null;
                // Each click URL is filled in with the touch coordinates and requested. urlPart
                // keeps only the last formatted URL, or "" when there is no list, and that value
                // is what gets reported.
                String urlPart = "";
                allClickUrl = currentAd.getClick_Url_List();
                if (allClickUrl != null) {
                    for (int i = 0; i < allClickUrl.size(); i++) {
                        String originUrl = allClickUrl.get(i);
                        String aa = "" + downX;
                        String bbb = "" + downY;
                        String cc = "" + upX;
                        String dd = "" + upY;
                        urlPart = currentAd.getFormatClickUrl(aa, bbb, cc, dd, originUrl);
                        AdHelper.INSTANCE.requestUrl(urlPart);
                    }
                }
                AdHelper.INSTANCE.reportAdMonitor(HttpRequestUtil4SpecialUse.LINK_TYPE_CLICK_URL, urlPart, currentAd
                        .getContent_id());

                if (adResult != null && adResult.getCode().equalsIgnoreCase(HttpRequestUtil4SpecialUse.SUCCESS_CODE)) {
                    if (adResult.getData() != null && adResult.getData().size() > 0) {
                        currentAd = adResult.getData().get(0);
                        // 讯飞广告进行deeplink跳转 若能处理 则跳转原生
                        if (!CommonUtils.isBlank(currentAd.getDeep_link())) {
                            Uri uri = Uri.parse(currentAd.getDeep_link());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (canResolveIntent(getApplicationContext(), intent)) {
                                postNavi(currentAd.getDeep_link(), "uri");
                                return;
                            }
                        }
                        /* 否则跳转html */
                        postNavi(currentAd.getLanding_url(), "web");
                    }
                }

            } else { // 用自己的广告

                MobclickAgent.onEvent(this, "ad_splash_click_all");
                MobclickAgent.onEvent(this, "ad_splash_click_normal");

                // Starts NaviActivity directly with url, title and come extras instead of through
                // postNavi. navigating stops the fallback task, and skipTimer is cancelled.
                if (CommonUtils.isNotEmpty(targetUrl)) {
                    navigating = true; // 告知timer 已经跳转到了别的activity,阻止timer执行跳转
                    Intent intent = new Intent(this, NaviActivity.class);
                    intent.putExtra("url", targetUrl);
                    intent.putExtra("title", adTitle);
                    intent.putExtra("come", "main");
                    skipTimer.cancel();

                    startActivity(intent);
                    finish();
                }
            }

        } catch (Exception pE) {
            // 广告抛错，直接忽略
            pE.getMessage();
        }

    }

    /**
     * Returns true when at least one activity matches the intent. Any exception gives false.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean can = false;
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                can = true;
            }
        } catch (Exception e) {
        }
        return can;
    }

    private void setupChannelLogo() {

        // The channel id chooses a store badge. Most badges are 24dp high, pp and wandoujia use
        // 32dp, and unknown channels leave both views as they are.
        RelativeLayout channelLayout = (RelativeLayout) findViewById(R.id.rl_channel);
        ImageView channelLogoView = (ImageView) findViewById(R.id.iv_channel);

        // 多渠道
        String channel = CommonUtils.getChannelId(this);
        switch (channel) {
            case "uc":
            case "taobao":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.pp_taobao_uc);
                ViewGroup.LayoutParams ucLayoutParams = channelLogoView.getLayoutParams();
                ucLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ucLayoutParams.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(ucLayoutParams);
                break;
            case "wandoujia":
            case "pp":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.pp_activity);
                ViewGroup.LayoutParams ppLayoutParams = channelLogoView.getLayoutParams();
                ppLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ppLayoutParams.height = UiHelper.dpToPx(MainActivity.this, 32.0f);
                channelLogoView.setLayoutParams(ppLayoutParams);
                break;
            case "qq":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.yingyongbao);
                ViewGroup.LayoutParams qqLayoutParams = channelLogoView.getLayoutParams();
                qqLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                qqLayoutParams.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(qqLayoutParams);
                break;
            case "market360":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.channel_360);
                ViewGroup.LayoutParams layoutParamsMarket360 = channelLogoView.getLayoutParams();
                layoutParamsMarket360.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParamsMarket360.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(layoutParamsMarket360);
                break;
            case "jinli":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.jinli);
                ViewGroup.LayoutParams layoutParamsjinli = channelLogoView.getLayoutParams();
                layoutParamsjinli.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParamsjinli.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(layoutParamsjinli);
                break;
            case "huawei":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.huawei);
                ViewGroup.LayoutParams layoutParamshuawei = channelLogoView.getLayoutParams();
                layoutParamshuawei.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParamshuawei.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(layoutParamshuawei);
                break;
            case "sogou":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.chanel_sogou);
                ViewGroup.LayoutParams layoutParamssogou = channelLogoView.getLayoutParams();
                layoutParamssogou.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParamssogou.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(layoutParamssogou);
                break;
            case "hiapk":
            case "baidu":
            case "market91":
                setupLogo();
                channelLayout.setVisibility(View.VISIBLE);
                channelLogoView.setImageResource(R.drawable.baidu_logo);
                ViewGroup.LayoutParams layoutParamsbaidu = channelLogoView.getLayoutParams();
                layoutParamsbaidu.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParamsbaidu.height = UiHelper.dpToPx(MainActivity.this, 24.0f);
                channelLogoView.setLayoutParams(layoutParamsbaidu);
                break;
            default:
                break;
        }
    }

    /**
     * Used only when a badge is shown. It sets the main logo to wrap content with a height of
     * 24dp.
     */
    private void setupLogo() {

        ImageView logoImg = (ImageView) findViewById(R.id.iv_logo);
        ViewGroup.LayoutParams logoLayoutParams = logoImg.getLayoutParams();
        logoLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        logoLayoutParams.height = UiHelper.dpToPx(this, 24.0f);
        logoImg.setLayoutParams(logoLayoutParams);
    }
}
