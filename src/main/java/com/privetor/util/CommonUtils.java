/*
 * Static helpers for the app. openLink routes a link either to a web view or to a native screen,
 * and sends a user who is not logged in to login first when asked to. Other groups of helpers read
 * device and package info, translate filter ids to display labels and back through the Constant
 * tables and caches, format dates and numbers, and answer small system questions. Shared state is
 * static: several lazily filled caches, date formatters reused across calls, and a MessageDigest
 * built once when the class loads. For a native link, openLink tries openJinrongPage first and
 * falls back to openNativePage, which opens car details on a pool thread.
 */
package com.privetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.BookCarActivity;
import com.privetor.activity.BookingCarActivity;
import com.privetor.activity.CarUserLoanActivity;
import com.privetor.activity.EmergencyPhoneActivity;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.IllegalQueryActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.OilPriceActivity;
import com.privetor.activity.OnePaymentActivity;
import com.privetor.activity.R;
import com.privetor.activity.SellCarActivity;
import com.privetor.activity.webview.CalculatorOrLowestPriceActivity;
import com.privetor.api.HttpRequestUtil4SpecialUse;
import com.ralrevel.toc.helper2.AdHelper;
import com.privetor.data.BaseJson;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.SellCarInfo;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import com.privetor.fragment.AssessFragment;
import com.channel.reader.util.ChannelReader;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.CacheHelper;
import com.ralrevel.toc.helper2.DeviceIdHelper;
import com.ralrevel.toc.helper2.LightSpotCache;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.helper2.UserInfoHelper;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.find.FindFragment;
import com.ralrevel.toc.module.message.MessageActivity;
import com.ralrevel.toc.module.support.SupportDetailLoader;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.ralrevel.toc.util.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.security.MessageDigest;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static and the class is never instantiated here. The static fields below and the
 * static block that builds messageDigest run once, when the class is first used.
 */
public class CommonUtils {

    public static final String EMPTY_STRING_A = "";
    public static final String EMPTY_STRING_B = "";
    /**
     * openLink strips this prefix with substring(21), which is its exact length. Changing the
     * prefix means changing that index too.
     */
    public static final String NATIVE_URL_PREFIX = "che300://open/native/";
    /**
     * Selectors for getAppInfoByType. Only these four values do anything; any other int returns an
     * empty result.
     */
    public static final int INFO_DEVICE = 1, INFO_DEVICE_ID = 2, INFO_VERSION = 3,INFO_APP_NAME=4;

    /**
     * Lazy per-process caches. Once set they are never refreshed. getChannelId stores "unknown"
     * when the channel can't be read, so a failed read is not retried later in the process.
     */
    private static String channelCache, deviceInfoCache, versionNameCache, appNameCache;
    /**
     * Formatters shared by many methods, built with the default locale. parseDateLoose tries
     * dayFormat, then monthNumFormat, then dotDayFormat, in that order.
     */
    static DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    static DateFormat monthNumFormat = new SimpleDateFormat("yyyy-M");
    static DateFormat dotDayFormat = new SimpleDateFormat("yyyy.MM.dd");
    static DateFormat displayFormat = new SimpleDateFormat("");
    static DateFormat yearFormat = new SimpleDateFormat("yyyy");
    static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
    static DateFormat fullDateFormat = new SimpleDateFormat("");
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
     */
    static final String[] weekDayNames = new String[]{"", "", "", "", "", "", ""};
    private static SimpleDateFormat todayTimeFormat = new SimpleDateFormat("");
    /**
     * Collator for Locale.CHINA, used by compareChinese to order text by Chinese collation rules
     * rather than by char codes.
     */
    private static Collator chineseCollator = Collator.getInstance(Locale.CHINA);

    /**
     * Entry point for links. The login gate applies only when the context is a BaseActivity; other
     * contexts skip it. After a successful login the callback calls openLink again with the same
     * arguments, and this time the check passes. Of activityIds, only the first element is read,
     * and only when loginInvolved is true.
     */
    public static void openLink(String url, Context context, String title, boolean loginInvolved, String... activityIds) {
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            Car300App car300App = (Car300App) baseActivity.getApplication();
            if (loginInvolved && !car300App.isLogin()) {
                // url is reassigned further down, so it is not effectively final. The anonymous
                // callback needs this final copy.
                String pendingUrl = url;
                LoginManager.startLogin(car300App, new ReportableEvent() {
                    @Override
                    public void run() {
                        openLink(pendingUrl, context, title, loginInvolved, activityIds);
                    }
                });
                return;
            }
        }

        // The null check comes after the login gate. A logged-out user with a null url still sees
        // the login flow, and then nothing opens.
        if (url == null)
            return;
        // The web view branch. The NATIVE_URL_PREFIX branch is reached only when both tests here
        // fail. A url matching neither is dropped silently.
        if (url.startsWith("") || url.startsWith("http")) {

            // Scans a snapshot of ActivityStack for an activity whose local class name is
            // "NaviActivity". The result decides whether the fromNotify extra is added.
            boolean isNaviOpen = false;
            List<Activity> activities = new ArrayList<>(ActivityStack.getActivities());
            for (Activity activity : activities) {
                if (activity.getLocalClassName().equals("NaviActivity")) {
                    isNaviOpen = true;
                    break;
                }
            }
            Intent intent = new Intent();
            intent.setClass(context, SimpleWebViewActivity.class);
            if (loginInvolved){
                // With no ids given, the default id is "1". The query string is joined with "&"
                // when the url already has a "?", and with "?" otherwise. For example, "page"
                // becomes "page?tel=…&device_id=…&activity_id=1", and "page?a=1" becomes
                // "page?a=1&tel=…".
                String[] ids = activityIds == null || activityIds.length == 0 ? new String[]{"1"} : activityIds;
                if (url.contains("?"))
                    url += "&";
                else url += "?";
                url += MessageFormat.format("tel={0}&device_id={1}&activity_id={2}", UserInfoHelper.getUsername(), getAppInfoByType(INFO_DEVICE_ID, context), ids[0]);
            }
            // Added only when no NaviActivity was found in the stack.
            if (!isNaviOpen) {
                intent.putExtra("fromNotify", "notify");
            }

            intent.putExtra("url", url);
            intent.putExtra("title", title);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context such as the application context.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (url.startsWith(NATIVE_URL_PREFIX)) {
            // Leaves only the action. For example, NATIVE_URL_PREFIX followed by "car_detail/88"
            // becomes "car_detail/88".
            String nativeUrl = url.substring(21, url.length());
            // A jinrong link that openJinrongPage handles ends here. Anything else, including a
            // jinrong link it rejects, goes on to openNativePage.
            if (openJinrongPage(title, nativeUrl, context)) {
                return;
            }
            openNativePage(nativeUrl, context);
        }
    }


    /**
     * Treats the session as valid when the stored username passes isNotEmpty. A username of the
     * literal text "null" therefore counts as absent.
     */
    private static boolean isTokenValid() {
        if (isNotEmpty(UserInfoHelper.getUsername())) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches on exact action names. Actions with a "car_detail/" prefix hit the default case
     * and are handled after the switch. The NaviActivity scan below runs for every action, but
     * only the car_detail path uses its result.
     */
    private static void openNativePage(String action, Context context) {
        boolean isNaviOpen = false;

        switch (action) {

            case "booking_car":
                AnalyticsTracker.getInstance().trackClickBuyService("");
                MobclickAgent.onEvent(context, "tab1_reserve_car");
                context.startActivity(new Intent(context, BookingCarActivity.class));
                break;
            case "eval":
                // Works only when the context is the NaviActivity itself. From any other context
                // this action does nothing.
                if (context instanceof NaviActivity) {
                    NaviActivity naviActivity = (NaviActivity) context;
                    naviActivity.switchFragment("QuickAssessFragment");
                    AnalyticsTracker.getInstance().trackEnterAssessPage("");
                }
                break;
            case "buyer_loan":
                AnalyticsTracker.getInstance().trackEnterLoanCalculator("");
                MobclickAgent.onEvent(context, "view_carloan");
                Intent buyerLoanIntent = new Intent(context, CarUserLoanActivity.class);
                buyerLoanIntent.putExtra("last_class_name", "HomeFragment");
                buyerLoanIntent.putExtra("source", "android_loan");
                context.startActivity(buyerLoanIntent);
                break;
            case "loan":
                Intent loanIntent = new Intent(context, CarUserLoanActivity.class);
                loanIntent.putExtra("last_class_name", "HomeFragment");
                loanIntent.putExtra("source", "android_loan");
                context.startActivity(loanIntent);
                break;
            case "car_sell":
                if (context instanceof NaviActivity) {
                    ((NaviActivity) context).switchFragment("SellCarFragmentA");
                }
                break;
            case "vip_help_buy_service":
                AnalyticsTracker.getInstance().trackBuyServiceEntry(DataLoader.getInstance(context).getInitCity(), "", "", "", "", "");
                Intent bookCarIntent = new Intent(context, BookCarActivity.class);
                bookCarIntent.putExtra("bookCarActivityType", Constant.BOOK_CAR);
                bookCarIntent.putExtra("last_class_name", "HomeFragment");
                context.startActivity(bookCarIntent);
                break;
            case "today_oil_price":
                AnalyticsTracker.getInstance().trackTodayOilPrice(DataLoader.getInstance(context).getOilPriceProv());
                Intent oilPrice = new Intent(context, OilPriceActivity.class);
                context.startActivity(oilPrice);
                break;
            case "illegal_query":
                Intent illegalQueryIntent = new Intent(context, IllegalQueryActivity.class);
                context.startActivity(illegalQueryIntent);
                break;
            case "emergency_call":
                AnalyticsTracker.getInstance().trackViewEmergencyPhone();
                Intent emergencyPhoneIntent = new Intent(context, EmergencyPhoneActivity.class);
                context.startActivity(emergencyPhoneIntent);
                break;
            case "limit_ingoing":
                AnalyticsTracker.getInstance().trackViewLimitQuery("");
                DataLoader dataLoader = DataLoader.getInstance(context);
                // The first-visit flag is stored as the strings "true" and "false", defaulting to
                // "true" when missing. It is cleared only inside the positive listener, so the
                // notice keeps appearing on later visits until that button is used.
                String ifFirst = dataLoader.load(context, "isFirstIntoEmission", String.valueOf(true));
                if (ifFirst.equals(String.valueOf(true))) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DataLoader dataLoader = DataLoader.getInstance(context);
                            dataLoader.save(context, "isFirstIntoEmission", String.valueOf(false));
                            Intent emissionStandardIntent = new Intent(context, SimpleWebViewActivity.class);
                            emissionStandardIntent.putExtra("url", "emission_standard.html");
                            context.startActivity(emissionStandardIntent);
                        }
                    };
                    // The cast requires the context to be an Activity. Any other context throws
                    // ClassCastException on a first visit.
                    BaseDialogBuilder dialogBuilder = new BaseDialogBuilder((Activity) context);
                    dialogBuilder
                            .setMessage("\u673a\u52a8\u8f66\u6392\u653e\u6807\u51c6\uff0c\u7531\u7b2c\u4e09\u65b9\u63d0\u4f9b\u6570\u636e\u652f\u6301\u3002\u67e5\u8be2\u7ed3\u679c\u4ec5\u4f9b\u53c2\u8003\uff0c\u4e0d\u4f5c\u4e3a\u4ea4\u6613\u51ed\u636e\uff0c\u4e0d\u63a5\u53d7\u4ef2\u88c1\uff0c\u8be6\u60c5\u8bf7\u8054\u7cfb\u5f53\u5730\u8f66\u7ba1\u6240\u3002")
                            .setTitle(context.getResources().getText(R.string.emission_standard))
                            .setCancelable(false)
                            .setPositiveText("")
                            .setNegativeText("")
                            .setPositiveListener(listener)
                            .create().show();
                } else {
                    Intent emissionStandardIntent = new Intent(context, SimpleWebViewActivity.class);
                    emissionStandardIntent.putExtra("url", "emission_standard.html");
                    context.startActivity(emissionStandardIntent);
                }
                break;
            case "calculator":
                AnalyticsTracker.getInstance().trackEnterLoanCalculator("");
                MobclickAgent.onEvent(context, "active_loan_calcullator");
                // The calculator page lives at a fixed path under the server URL from DataLoader.
                String url = DataLoader.getServerURL() + "/calculator";
                Intent intent = new Intent(context, CalculatorOrLowestPriceActivity.class)
                        .putExtra("url", url)
                        .putExtra("title", "\u8f66\u8d37\u8d39\u7528\u8ba1\u7b97");
                context.startActivity(intent);
                break;
            case "new_car_lowest_price":
                AnalyticsTracker.getInstance().trackEnterNewCarBottomPrice("");
                MobclickAgent.onEvent(context, "Nav_newCarPrice");
                // Reuses the intent variable declared in the "calculator" case. Switch cases share
                // one scope, and it is assigned here before use.
                intent = new Intent(context, NewCarPriceActivity.class);
                context.startActivity(intent);
                break;
            case "new_car_floor_price":
                AnalyticsTracker.getInstance().trackEnterNewCarBottomPrice("");
                String urlLowestPrice = DataLoader.getServerRootURL(true) + "buy_car/floor_price_buy_car";
                context.startActivity(new Intent(context, CalculatorOrLowestPriceActivity.class)
                        .putExtra("url", urlLowestPrice)
                        .putExtra("title", ""));
                break;
            case "ten_percents_buy_car":
                MobclickAgent.onEvent(context, "click_tenpercent");
                AnalyticsTracker.reportKeyValueEvent("\u70b9\u51fb1\u6210\u9996\u4ed8\u6309\u94ae", "", "");
                Intent intentOnePayment = new Intent(context, OnePaymentActivity.class);
                context.startActivity(intentOnePayment);
                break;
            case "sale_car_with_back":
                AnalyticsTracker.reportKeyValueEvent("", "", "");
                // City comes from the saved home-screen city name, defaulting to an empty name.
                // Data.getCityAndProvId returns the province id as main and the city id as attach,
                // and both go through NumberUtils.normalizeNumber.
                String cityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "");
                TwoInfo cityInfo = Data.getCityAndProvId(cityName);
                SellCarInfo sellCarInfo = new SellCarInfo();
                sellCarInfo.setCityName(cityName);
                sellCarInfo.setProvId(NumberUtils.normalizeNumber(cityInfo.getMain()));
                sellCarInfo.setCityId(NumberUtils.normalizeNumber(cityInfo.getAttach()));
                Intent sellCarIntent = new Intent(context, SellCarActivity.class)
                        .putExtra("from", "carFragment")
                        .putExtra("sellCarInfo", sellCarInfo);
                context.startActivity(sellCarIntent);
                break;
            case "articles":
                // The page index is set before switching or launching so that FindFragment is
                // already positioned when it appears. Outside NaviActivity, NaviActivity is
                // started with extras naming the fragment.
                FindFragment.Companion.setCurrentPage(2);
                if (context instanceof NaviActivity) {
                    NaviActivity naviActivity = (NaviActivity) context;
                    naviActivity.switchFragment("FindFragment");
                } else {
                    Intent findArticleIntent = new Intent(context, NaviActivity.class)
                            .putExtra("showFragment", "FindFragment")
                            .putExtra("fragment", "FindFragment");
                    context.startActivity(findArticleIntent);
                }
                break;
            case "vehicle_history_query":
                AnalyticsTracker.getInstance().trackEnterCarHistoryPriceQueryPage("");
                MobclickAgent.onEvent(context, "click_history_shouye");

                // Sets the static flag before the switch. From a context that is not NaviActivity,
                // only the flag is set and no screen opens.
                AssessFragment.switchToHistoryOnResume = true;
                if (context instanceof NaviActivity) {
                    NaviActivity naviActivity = (NaviActivity) context;
                    naviActivity.switchFragment("QuickAssessFragment");
                }

                break;
            case "top_vpr_car":
                String currentCityName = DataLoader.getInstance(context).load(context, "HomeLeftTopCityName", "");
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                subscribeInfo.setCityName(currentCityName);
                TwoInfo twoInfo = Data.getCityAndProvId(currentCityName);
                subscribeInfo.setProvId(twoInfo.getMain());
                subscribeInfo.setCityId(twoInfo.getAttach());
                Intent carListIntent = new Intent(context, FilterCarListActivity.class);
                carListIntent.putExtra("subscribeInfo", subscribeInfo);
                carListIntent.putExtra("flag", "homeFragment");
                Map<String, String> map = new HashMap<>();
                map.put("", "desc");
                // The map is cast to HashMap so putExtra takes the Serializable overload.
                carListIntent.putExtra("sort", (HashMap) map);
                carListIntent.putExtra("showSub", true);
                context.startActivity(carListIntent);
                break;
            default:
                break;
        }

        ArrayList<Activity> activities = new ArrayList<>(ActivityStack.getActivities());
        for (Activity activity : activities) {
            if (activity.getLocalClassName().equals("NaviActivity")) {
                isNaviOpen = true;
                break;
            }
        }
        // "car_detail/" is 11 characters long, so substring(11) is the id: "car_detail/8812" gives
        // "8812". The work goes to ThreadPoolUtils because openCarDetail waits on checkCarExist
        // before it can start an activity.
        if (action.startsWith("car_detail/")) {
            String id = action.substring(11);
            // isNaviOpen is assigned in the loop above, so the lambda needs this effectively final
            // copy.
            boolean naviOpen = isNaviOpen;
            ThreadPoolUtils.execute(()->{
                openCarDetail(context, id, naviOpen);
            });
        }
    }

    /**
     * Runs on a pool thread with whatever context was passed in, so the intent always carries
     * FLAG_ACTIVITY_NEW_TASK. Outcomes: success with true opens CarDetailActivity with the id;
     * success with false opens MessageActivity with a fixed toast extra; failure opens
     * MessageActivity with the server message.
     */
    private static void openCarDetail(Context context, String id, boolean isNaviOpen){
        RestResult restResult=DataLoader.getInstance(context).checkCarExist(id);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isNaviOpen) {
            intent.putExtra("fromNotify", "notify");
        }
        if(restResult.isSuccess()){
            // Success requires getData to hold a Boolean. A null there fails when it is unboxed.
            if((Boolean)restResult.getData()){
                intent.setClass(context, CarDetailActivity.class);
                intent.putExtra("", id);
            } else{
                intent.setClass(context, MessageActivity.class);
                intent.putExtra("toast", "");
            }
        }else{
            intent.setClass(context, MessageActivity.class);
            intent.putExtra("toast", restResult.getMessage());
        }
        context.startActivity(intent);
    }

    /**
     * Handles "jinrong?query". For example, "jinrong?category_name_en=abc&x=1" splits into
     * "jinrong" and "category_name_en=abc&x=1", the pairs build the map {category_name_en=abc,
     * x=1}, and loadServiceDetail("abc", title, context) runs, returning true. It returns false
     * when the action is not jinrong, has no "?", has a second "?", or lacks a non-blank
     * category_name_en.
     */
    private static boolean openJinrongPage(String title, String nativeUrl, Context context) {
        if (nativeUrl.startsWith("jinrong")) {
            if (nativeUrl.replace("jinrong", "").startsWith("?")) {
                String[] hqmsSplits = nativeUrl.split("\\?");
                if (hqmsSplits.length == 2) {
                    String params = hqmsSplits[1];
                    if (!isBlank(params)) {
                        String[] paramKV = params.split("&");
                        Map<String, String> paramsMap = new HashMap<>();
                        for (String kv : paramKV) {
                            if (!isBlank(kv)) {
                                // A pair is kept only when it splits into exactly two parts.
                                // "flag" and "a=b=c" are dropped, and a later duplicate key
                                // overwrites an earlier one.
                                String[] kvSplits = kv.split("=");
                                if (kvSplits.length == 2) {
                                    paramsMap.put(kvSplits[0], kvSplits[1]);
                                }
                            }
                        }
                        String categoryName = paramsMap.get("category_name_en");
                        if (!isBlank(categoryName)) {
                            SupportDetailLoader.loadServiceDetail(categoryName, title, context);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the prefix test passes, drops the first 19 characters; otherwise returns url unchanged.
     * url must not be null.
     */
    public static String stripNativeScheme(String url) {
        if (url.startsWith(""))
            return url.substring(19, url.length());
        return url;
    }

    /**
     * Builds a store URI from a prefix and this package name. It opens the URI only if
     * queryIntentActivities with MATCH_DEFAULT_ONLY finds a handler; otherwise it shows a toast,
     * so no ActivityNotFoundException is possible here.
     */
    public static void rateApp(Context context) {
        String marketUri = "" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUri));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean success = list.size() > 0;
        if (success) {
            context.startActivity(intent);
        } else {
            ToastUtils.showShortToast(context, "您的手机没有默认安卓市场，无法评分。");
        }
    }

    /**
     * Whole-string match through String.matches. A null value throws.
     */
    public static boolean matchesFormat(String value) {
        return value.matches("");
    }

    /**
     * Accepts 18 through 99. Blank input becomes Integer.MAX_VALUE and text that is not a number
     * becomes 0, and both fail. So "17" is false, "18" is true, "99" is true and "100" is false.
     */
    public static boolean isValidAge(String ageStr) {
        int age = toIntOrMax(ageStr);
        return age >= 18 && age < 100;
    }

    /**
     * Null or whitespace-only input is false before the regex runs. Otherwise the whole string
     * must match the pattern, which is compiled again on every call.
     */
    public static boolean isValidToken(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        String regex = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Same shape as isValidToken with its own pattern: blank input is false, and otherwise the
     * whole value must match.
     */
    public static boolean isValidInput(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        String regex = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Same shape again: blank input is false, and otherwise the whole value must match this
     * method's pattern.
     */
    public static boolean isValidEntry(String value) {
        if (value == null || value.trim().isEmpty()) {
            return false;
        }
        String regex = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * Splits on single spaces, so two spaces in a row give an empty segment, which isValidToken
     * rejects. Returns the first segment that passes, or null when the input is blank or none
     * passes.
     */
    public static String firstValidToken(String input) {
        if (input == null || input.trim().isEmpty()) {
            return null;
        }
        String segments[] = input.split(" ");
        for (String seg : segments) {
            if (isValidToken(seg)) {
                return seg;
            }
        }
        return null;
    }

    /**
     * Linear search of Constant.bookSeatItem by attach. Returns the first match's main, or null
     * when nothing matches, including when attach is null.
     */
    public static String findBrandMainByAttach(String attach) {
        for (TwoInfo twoInfo : Constant.bookSeatItem) {
            if (twoInfo.getAttach().equals(attach)) {
                return twoInfo.getMain();
            }
        }
        return null;
    }

    /**
     * Removes at most one c from each end. For example, with ',' as c: ",a,b," becomes "a,b", and
     * ",,a" becomes ",a". A null or empty str is returned as is.
     */
    public static String trimChar(String str, char c) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        char[] charArray = str.toCharArray();
        int len = charArray.length;
        int start = 0;
        int end = len;
        if (charArray[0] == c) {
            start = 1;
        }
        if (charArray[len - 1] == c) {
            end = len - 1;
        }
        return new String(Arrays.copyOfRange(charArray, start, end));
    }

    /**
     * Asks for GET_SIGNATURES along with the package info. Returns null when the package manager
     * reports NameNotFoundException, and callers such as getVersionCode check for that null.
     */
    public static PackageInfo getPackageInfo2(Context context){
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo;
    }



    /**
     * True when either the GPS or the network provider is enabled. Any exception from the provider
     * query is printed and the answer becomes false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps_enabled || network_enabled) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 0 stands for "package info unavailable".
     */
    public static int getVersionCode(Context context) {
        PackageInfo pinfo = getPackageInfo2(context);
        if(pinfo==null)
            return 0;
        return pinfo.versionCode;
    }

    /**
     * Empty text when the package info can't be read.
     */
    public static String getVersionName(Context context) {
        PackageInfo pinfo = getPackageInfo2(context);
        if(pinfo==null)
            return "";
        return pinfo.versionName;
    }

    /**
     * Walks UTF-16 code units. Units 0–255 are copied; any other unit becomes a fixed prefix plus
     * its lowercase hex without padding, so U+4E2D gives the prefix plus "4e2d". A character
     * outside the BMP yields two escapes, one per surrogate. A null s throws.
     */
    public static String escapeNonLatin(String s) {
        StringBuffer sb = new StringBuffer();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if ((((int) c) >= 0) && (((int) c) <= 255))
                sb.append(c);
            else {
                sb.append("" + Integer.toHexString(c));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the cached value if it is non-empty. Otherwise reads the channel with the
     * application context, and caches "unknown" if that read is empty, so the result is never null
     * or empty.
     */
    @NonNull
    public static String getChannelId(Context context) {
        if(!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }
        channelCache = ChannelReader.getChannel(context.getApplicationContext());
        if(!TextUtils.isEmpty(channelCache)){
            return channelCache;
        }
       return channelCache = "unknown";
    }

    /**
     * Each type caches its own result except INFO_DEVICE_ID, which asks DeviceIdHelper on every
     * call. The device string joins product, model, OS release and manufacturer with commas. A
     * cached value is returned before anything is computed.
     */
    public static String getAppInfoByType(int infoType, Context context) {
        String info = "";
        switch (infoType) {
            case INFO_DEVICE:
                if(deviceInfoCache!=null)return deviceInfoCache;
                info = Build.PRODUCT + "," + Build.MODEL + "," + Build.VERSION.RELEASE + "," + Build.MANUFACTURER;
                deviceInfoCache = info;
                break;
            case INFO_DEVICE_ID:
                info = DeviceIdHelper.getDeviceId2(context);
                break;
            case INFO_VERSION:
                if(versionNameCache!=null)return versionNameCache;
                info = getPackageInfo2(context).versionName;
                versionNameCache = info;
                break;
            case INFO_APP_NAME:
                if(appNameCache!=null) return appNameCache;
                info = getPackageInfo2(context).applicationInfo.loadLabel(context.getPackageManager()).toString();
                appNameCache = info;
                break;
            default:
                break;
        }
        return info;

    }

    /**
     * Linear scan of the running app processes for the given pid. Returns that process's name, or
     * null when none matches.
     */
    public static String getProcessNameByPid(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while(i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (i.next());
            try {
                if(info.pid == pid){
                    return info.processName;
                }
            } catch(Exception e) {
            }
        }
        return null;
    }

    /**
     * Available means an active network exists and reports isAvailable. The elapsed milliseconds
     * of the check go to the debug log under the tag "Util".
     */
    public static boolean isNetworkAvailable(Context context) {
        long start = System.currentTimeMillis();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available = (connectivity.getActiveNetworkInfo() != null) && connectivity.getActiveNetworkInfo().isAvailable();
        Log.d("Util", "check network status" + (System.currentTimeMillis() - start));
        return available;
    }

    /**
     * Only the type of the active network is tested: TYPE_WIFI gives true, and no active network
     * or no ConnectivityManager gives false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean wifiConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return wifiConnected;
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiConnected = true;
        }
        return wifiConnected;
    }

    /**
     * The display's dp-to-pixel scale. For example, 2.0 means one dp is two pixels.
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * Rejects null, whitespace-only text, and the exact text "null". So null, "null" and "  " all
     * give false, while " null " and "NULL" give true because only the exact lowercase word is
     * matched.
     */
    public static boolean isNotEmpty(String str) {
        if (str == null)
            return false;
        if (str.equals("null"))
            return false;
        if (str.trim().isEmpty())
            return false;
        return true;
    }

    public static boolean isEmpty(String str) {
        return !isNotEmpty(str);
    }

    /**
     * The number in the text of the value; 0 when it is empty or no whole number.
     */
    public static int toInt(Object value) {
        // The text is trimmed before parsing. " 42 " gives 42, the text "null" gives 0, "4.2"
        // gives 0, and "3000000000" overflows int and gives 0.
        String str = value == null ? "" : value.toString().trim();
        try {
            return isNotEmpty(str) ? Integer.parseInt(str) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The number in the text; 0 when it is empty or no number.
     */
    public static float toFloat(String value) {
        try {
            // Trims before parsing, so " 1.5 " gives 1.5. Java's parser also accepts forms such as
            // "1e3" and "NaN".
            return isNotEmpty(value) ? Float.parseFloat(value.trim()) : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Returns the original, untrimmed string when isNotEmpty accepts it, and empty text otherwise,
     * including for "null" and blank input.
     */
    public static String nullToEmpty(String str) {
        if (!isNotEmpty(str))
            return "";
        return str;
    }

    /**
     * Missing input (null, blank, or "null") gives Integer.MAX_VALUE, while unparsable text gives
     * 0. Nothing is trimmed, so " 5" fails to parse and gives 0.
     */
    public static int toIntOrMax(Object intStr) {
        String str = intStr == null ? "" : intStr.toString();
        if (!isNotEmpty(str)) {
            str = "";
        }
        if (str.equals("")) {
            return Integer.MAX_VALUE;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {

        }
        return 0;
    }

    /**
     * Missing input gives Float.MAX_VALUE and unparsable text gives 0. Unlike toIntOrMax,
     * surrounding whitespace is ignored by Float.valueOf, so " 5" gives 5.0.
     */
    public static float toFloatOrMax(String floatStr) {

        if (!isNotEmpty(floatStr)) {
            floatStr = "";
        }

        if (floatStr.equals("")) {
            return Float.MAX_VALUE;
        }

        try {
            return Float.valueOf(floatStr);
        } catch (NumberFormatException e) {
        }

        return 0.0f;

    }

    /**
     * "1" is true and "0" is false. Other text goes to Boolean.valueOf, which is true only for
     * "true" in any letter case, so "yes" is false. Null, blank and "null" are false.
     */
    public static boolean toBooleanSafe(Object s) {
        String str = s == null ? "" : s.toString();
        if (!isNotEmpty(str))
            return false;
        if (str.equals("1")) return true;
        if (str.equals("0")) return false;
        try {
            return Boolean.valueOf(str);
        } catch (NumberFormatException e) {
        }
        return false;
    }

    /**
     * Parses to double, then prints the shortest plain form. "2.50" gives "2.5", and "100.00"
     * gives 100.0, which stripTrailingZeros turns into 1E+2 and toPlainString prints as "100".
     * Null or non-numeric text throws.
     */
    public static String trimTrailingZero(String num) {
        double number = Double.parseDouble(num);
        String str = BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str;
    }

    /**
     * Maps a stored emission-standard (ds) filter value to a code of Constant.bookStandardItem.
     * Current codes come back unchanged; the older range form "4-5" (国四 to 国五) becomes the
     * "and above" code "4-0". Anything else gives null.
     */
    public static String convertDsValue(String ds) {
        if (ds == null) {
            return null;
        }
        for (TwoInfo info : com.privetor.data.Constant.bookStandardItem) {
            if (ds.equals(info.getAttach())) {
                return ds;
            }
        }
        // Exactly one digit, a dash, and 5: "4-5" gives "4-0", while "10-5" does not match and
        // gives null.
        if (ds.matches("\\d-5")) {
            return ds.charAt(0) + "-0";
        }
        return null;
    }

    /**
     * Goes through the string version, so the float comes back with the same value, only routed
     * through the trimming.
     */
    public static float trimTrailingZero(float num) {
        return Float.parseFloat(trimTrailingZero(String.valueOf(num)));
    }

    /**
     * Wraps String.valueOf(v) in single quotes without escaping quotes inside it, so null gives
     * 'null'.
     */
    public static String quoteValue(Object v) {
        return "'" + v + "'";
    }

    /**
     * Builds a one-line summary of a saved filter in a fixed order: location, excluded cities,
     * price, makers, age, mileage, displacement, gear, level, standard, engine, body, colour,
     * fuel, drive, made, seller, seats, highlights, country. Pieces that are empty or "0" are
     * skipped by appendPart.
     */
    public static String buildFilterText(SubscribeInfo subscribeInfo) {
        StringBuilder sb = new StringBuilder();
        // The location piece is the city name, falling back to the province name, then to a fixed
        // text.
        if (isNotEmpty(subscribeInfo.getCityName())) {
            appendIfValid(sb, subscribeInfo.getCityName());
        } else if (isNotEmpty(subscribeInfo.getProvName())) {
            appendIfValid(sb, subscribeInfo.getProvName());
        } else appendIfValid(sb, "");
        // getIgnoreCity is a comma-separated list of city ids. Each id is normalized and looked
        // up; unknown ids are skipped, and the remaining names go in as one comma-joined piece.
        if (subscribeInfo.getIgnoreCity() != null) {
            String[] ignoreCity = TextUtils.split(subscribeInfo.getIgnoreCity(), ",");
            List<String> ignoreCityName = new ArrayList<>(ignoreCity.length);
            for (String cityId : ignoreCity) {
                String cityName = Data.getCityName(NumberUtils.normalizeNumber(cityId));
                if (isNotEmpty(cityName)) {
                    ignoreCityName.add("" + cityName);
                }
            }
            String ignoreCityNameStr = TextUtils.join(",", ignoreCityName);
            appendIfValid(sb, ignoreCityNameStr);
        }
        // Range fields get a unit chosen by rangeSuffix, which depends on whether the value
        // contains "-".
        appendPart(sb, subscribeInfo.getCarPrice(), "" + rangeSuffix(subscribeInfo.getCarPrice()));
        appendIfValid(sb, makerNamesFromIds(subscribeInfo.getSource()));
        appendPart(sb, subscribeInfo.getCarAge(), "" + rangeSuffix(subscribeInfo.getCarAge()));
        appendPart(sb, subscribeInfo.getCarMile(), "" + rangeSuffix(subscribeInfo.getCarMile()));
        String carLiter = subscribeInfo.getCarLiter();
        // "0" means no displacement was chosen, and the value is then left out entirely.
        if (isNotEmpty(carLiter) && !carLiter.equals("0")) {
            if (carLiter.contains("-")) {
                appendIfValid(sb, carLiter + "");
            } else appendIfValid(sb, carLiter + "");
        }
        // When Data has no gear names yet, defaults for codes "1" and "2" are written into the
        // returned map itself before the lookup.
        Map<String, String> gearTypeMap = Data.getGearTypeMap();
        if (gearTypeMap.isEmpty()) {
            gearTypeMap.put("1", "");
            gearTypeMap.put("2", "");
        }
        appendIfValid(sb, gearTypeMap.get(subscribeInfo.getGearType()));
        appendIfValid(sb, levelNameFromId(subscribeInfo.getLevel()));
        appendIfValid(sb, idToLabel("", subscribeInfo.getStandard()));
        // Same fallback as for gear: defaults for codes "0" and "1" go into the map Data returned
        // when it is empty.
        Map<String, String> engineTypeMap = Data.getEngineTypeMap();
        if (engineTypeMap.isEmpty()) {
            engineTypeMap.put("0", "");
            engineTypeMap.put("1", "");
        }
        appendIfValid(sb, engineTypeMap.get(subscribeInfo.getEngineType()));
        appendIfValid(sb, subscribeInfo.getBodyType());
        appendIfValid(sb, subscribeInfo.getColor_());
        appendIfValid(sb, idToLabel("fuel_type", subscribeInfo.getFuelType()));
        appendIfValid(sb, idToLabel("driveType", subscribeInfo.getDriveType()));
        appendIfValid(sb, gearTypeLabel(subscribeInfo.getMade_()));
        appendIfValid(sb, sellerTypeLabel(subscribeInfo.getSellerType()));
        appendIfValid(sb, findBrandMainByAttach(subscribeInfo.getSeatNumber()));
        appendIfValid(sb, highlightNamesFromIds(subscribeInfo.getHighlight_config()));
        appendIfValid(sb, subscribeInfo.country);
        String result = sb.toString();
        // Removes the final character of the assembled text, which is the last text appendPart
        // added after the final piece. This runs only when isNotEmpty accepts the text.
        if (isNotEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Null gives empty text; otherwise the result picks one of two texts depending on whether s
     * contains "-".
     */
    private static String rangeSuffix(String s) {
        if (s == null)
            return "";
        return s.contains("-") ? "" : "";
    }

    /**
     * Codes "1", "2" and "3" map to labels. Anything else, or blank input, gives null, which
     * appendPart then skips.
     */
    public static String gearTypeLabel(String gear) {
        if (isNotEmpty(gear)) {
            switch (gear) {
                case "1":
                    return "";
                case "2":
                    return "";
                case "3":
                    return "";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Codes "1" and "2" map to labels; anything else gives null.
     */
    public static String sellerTypeLabel(String type) {
        if (isNotEmpty(type)) {
            switch (type) {
                case "1":
                    return "";
                case "2":
                    return "";
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Splits ids on commas and, for each id in that order, appends the main of the first source
     * entry whose attach matches, with commas between names. For example, ids "2,9,5" with 2→A and
     * 5→B give "A,B"; unknown ids add nothing, not even a comma. The result is empty when ids is
     * blank or the source list is empty.
     */
    public static String makerNamesFromIds(String ids) {
        StringBuilder sb = new StringBuilder();
        if (!isNotEmpty(ids))
            return sb.toString();
        ArrayList<TwoInfo> madeItem = CacheHelper.getSourceList();
        if (madeItem.size() == 0)
            return sb.toString();
        String[] idArr = ids.split(",");
        boolean isFirst = true;
        for (int i = 0; i < idArr.length; i++) {
            String attach = idArr[i];
            for (TwoInfo info : madeItem) {
                if (!attach.equals(info.getAttach())) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                } else sb.append(",");
                sb.append(info.getMain());
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Same lookup as makerNamesFromIds, but against the LightSpotCache spots: names follow the
     * order of the ids, joined by commas, and unknown ids are skipped.
     */
    public static String highlightNamesFromIds(String ids) {
        StringBuilder sb = new StringBuilder();
        if (!isNotEmpty(ids))
            return sb.toString();
        ArrayList<TwoInfo> lightItem = LightSpotCache.INSTANCE.getSpots();
        if (lightItem.size() == 0)
            return sb.toString();
        String[] idArr = ids.split(",");
        boolean isFirst = true;
        for (String attach : idArr) {
            for (TwoInfo info : lightItem) {
                if (!attach.equals(info.getAttach())) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                } else sb.append(",");
                sb.append(info.getMain());
                break;
            }
        }
        return sb.toString();
    }

    /**
     * The loop has no break, so if several entries share the id, the last one wins. Returns null
     * when oidId is blank, the table is empty, or nothing matches.
     */
    public static String oilIdToName(String oidId) {
        String oilStr = null;
        if (isNotEmpty(oidId) && Constant.bookOilItem != null && Constant.bookOilItem.size() > 0) {
            for (TwoInfo info : Constant.bookOilItem) {
                if (oidId.equals(info.getAttach())) {
                    oilStr = info.getMain();
                }
            }
        }
        return oilStr;
    }

    /**
     * Reverse lookup, name to id, in the source list. As with oilIdToName, the last match wins,
     * and the result is null when nothing matches.
     */
    public static String makerIdFromName(String makerType) {
        if (!isNotEmpty(makerType))
            return null;
        String makerStr = null;
        List<TwoInfo> makerList = CacheHelper.getSourceList();
        if (makerList.size() == 0)
            return null;
        for (TwoInfo info : makerList) {
            if (makerType.equals(info.getMain())) {
                makerStr = info.getAttach();
            }
        }
        return makerStr;
    }

    /**
     * Searches the LightSpotCache spots, the same list highlightNamesFromIds reads, by main.
     * Returns the attach of the last match, or null.
     */
    public static String standardIdFromName(String standard) {
        if (!isNotEmpty(standard))
            return null;
        String standardStr = null;
        List<TwoInfo> makerList = LightSpotCache.INSTANCE.getSpots();
        if (makerList.size() == 0)
            return null;
        for (TwoInfo info : makerList) {
            if (standard.equals(info.getMain())) {
                standardStr = info.getAttach();
            }
        }
        return standardStr;
    }

    /**
     * Id-to-name lookup in CacheHelper's level list. The last match wins, and the result is null
     * for a blank id or no match.
     */
    public static String levelNameFromId(String levelId) {
        String levelStr = null;
        if (isNotEmpty(levelId)) {
            List<TwoInfo> level = CacheHelper.getLevelList();
            if (level.size() > 0) {
                for (TwoInfo info : level) {
                    if (levelId.equals(info.getAttach())) {
                        levelStr = info.getMain();
                    }
                }
            }
        }
        return levelStr;
    }

    /**
     * appendPart with its fixed unit text, for pieces that carry no unit of their own.
     */
    private static void appendIfValid(StringBuilder sb, String s) {
        appendPart(sb, s, "");
    }

    /**
     * Skips null, blank, "null", "0" and one further literal. Otherwise it appends the part, then
     * the unit, then a fixed trailing text, which buildFilterText later strips off the very end.
     */
    private static void appendPart(StringBuilder sb, String part, String unit) {
        if (!isNotEmpty(part) || part.equals("0") || part.equals(""))
            return;
        sb.append(part).append(unit).append("");
    }

    /**
     * Picks the most specific name that isNotEmpty accepts: model, then series, then brand.
     * Returns null when none is set.
     */
    public static String getCarModelName(SubscribeInfo subscribeInfo) {
        String text;
        String modelName = subscribeInfo.getModelName();
        String seriesName = subscribeInfo.getSeriesName();
        String brandName = subscribeInfo.getBrandName();
        if (isNotEmpty(modelName)) {
            text = modelName;
        } else if (isNotEmpty(seriesName)) {
            text = seriesName;
        } else if (isNotEmpty(brandName)) {
            text = brandName;
        } else text = null;
        return text;
    }

    /**
     * Counts days between the two local midnights. Math.round absorbs clock changes: a 23-hour day
     * gives 23/24 = 0.958, which rounds to 1. A count of 0 shows the time, 1 shows a fixed label,
     * 2–7 shows a weekday label, and more shows the full date. A future date gives a negative
     * count, which also takes the weekday branch.
     */
    public static String formatFriendlyDate(Date date) {
        Date now = new Date();
        Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
        Date day = new Date(date.getYear(), date.getMonth(), date.getDate());
        int dis = (int) Math.round((today.getTime() - day.getTime()) / (24 * 60 * 60 * 1000d));
        if (dis == 0) {
            return todayTimeFormat.format(date);
        } else if (dis == 1) {
            return "";
        } else if (dis <= 7) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
            return "" + weekDayNames[dayOfWeek];
        } else {
            return fullDateFormat.format(date);
        }
    }

    /**
     * A null date gives empty text; otherwise the shared year-month formatter is used.
     */
    public static String formatYearMonth(Date date) {
        if (date == null) return "";
        return yearMonthFormat.format(date);
    }

    /**
     * A null date gives empty text; otherwise displayFormat is used.
     */
    public static String formatDisplay(Date date) {
        if (date == null) return "";
        return displayFormat.format(date);
    }

    /**
     * A null date gives empty text; otherwise the result is yyyy-MM-dd.
     */
    public static String formatDay(Date date) {
        if (date == null) return "";
        return dayFormat.format(date);
    }

    /**
     * Builds a new formatter with the default locale on every call, so any pattern can be passed.
     */
    public static String formatDateWith(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Tries three patterns in order and returns null when all fail. For example, "2021-3" fails
     * yyyy-MM-dd and parses as March 1 with yyyy-M. DateFormat.parse ignores trailing text and is
     * lenient, so "2021-03-15 10:20" parses as March 15, and month 13 rolls into the next year.
     */
    public static Date parseDateLoose(String dateStr) {
        Date initialDate = null;
        try {
            initialDate = dayFormat.parse(dateStr);
        } catch (ParseException e) {
        }
        if (initialDate == null) {
            try {
                initialDate = monthNumFormat.parse(dateStr);
            } catch (ParseException e) {
            }
        }
        if (initialDate == null) {
            try {
                initialDate = dotDayFormat.parse(dateStr);
            } catch (ParseException e) {
            }
        }
        return initialDate;
    }

    /**
     * The timestamp is in milliseconds. Comparing yyyy-MM-dd strings decides "same calendar day as
     * now", which selects the today pattern; any other day prints as yyyy-MM-dd.
     */
    public static String formatTimestampFriendly(long timestamp) {
        Date date = new Date();
        String dateString = dayFormat.format(timestamp);
        String nowdate = dayFormat.format(date);

        if (dateString.equals(nowdate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            return sdf.format(timestamp);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(timestamp);
    }
    //处理时间（同上）
    public static String formatDateTimeFriendly(String str) {
        try {
            // dayFormat ignores the time part, so it is used only to test "is this today". The
            // output then reparses str with "yyyy-MM-dd HH:mm". A string without a time, such as
            // "2021-03-15", fails that reparse and is returned unchanged.
            Date date = dayFormat.parse(str);
            Date date2 = new Date();
            String dataString = dayFormat.format(date);
            String nowdate = dayFormat.format(date2);
            if (dataString.equals(nowdate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return sdf.format(sdf2.parse(str)).toString();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(sdf2.parse(str)).toString();
        } catch (Exception e) {

        }
        return str;
    }

    /**
     * Compares the current year with the first four characters of str. In the same year, one of
     * two patterns is chosen by whether the date is today. Earlier years use a third pattern. A
     * future year leaves date null, so str comes back unchanged, as it does on any parse failure.
     */
    public static String formatDateTimeSmart(String str) {
        String date = null;
        try {
            Date date2 = dayFormat.parse(str);
            Date date3 = new Date();
            if (Integer.parseInt(yearFormat.format(date3)) == Integer.parseInt(str.substring(0, 4))) {
                String dataString = dayFormat.format(date2);
                String nowdate = dayFormat.format(date3);
                SimpleDateFormat sdf;
                SimpleDateFormat sdf2;
                if (dataString.equals(nowdate)) {
                    sdf = new SimpleDateFormat("");
                    sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    date = sdf.format(sdf2.parse(str)).toString();
                } else {
                    sdf = new SimpleDateFormat("");
                    sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    date = sdf.format(sdf2.parse(str)).toString();
                }
            }

            if (Integer.parseInt(yearFormat.format(date3)) > Integer.parseInt(str.substring(0, 4))) {
                SimpleDateFormat sdf = new SimpleDateFormat("");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                date = sdf.format(sdf2.parse(str)).toString();
            }
        } catch (Exception ex) {
            return str;
        }
        if (date == null) {
            return str;
        } else
            return date;
    }

    /**
     * Needs seconds: "2021-03-15 10:20:30" gives "2021.03.15", but "2021-03-15 10:20" fails to
     * parse and comes back unchanged.
     */
    public static String toDateOnlyFormat(String dateTimeStr) {
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dotDayFormat.format(sdf2.parse(dateTimeStr)).toString();
        } catch (ParseException e) {

        }
        return dateTimeStr;
    }


    /**
     * "2021-03-15 10:20:30" gives "2021.03.15 10:20". The seconds are dropped, and input without
     * seconds is returned as is.
     */
    public static String toDotDateTime(String dateTimeStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(sdf2.parse(dateTimeStr)).toString();
        } catch (ParseException e) {

        }
        return dateTimeStr;
    }


    /**
     * "2021-03-15" gives "2021.03.15". Trailing text is ignored by parse, so "2021-03-15 10:20"
     * gives the same result.
     */
    public static String toDotDate(String dateStr) {
        try {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            return dotDayFormat.format(sdf2.parse(dateStr)).toString();
        } catch (ParseException e) {

        }
        return dateStr;
    }

    /**
     * Equal instants count as not before, so the result is true. Both dates must be non-null.
     */
    public static boolean isNotBefore(Date date, Date date2) {
        return date.getTime() >= date2.getTime();
    }

    /**
     * Chooses between two patterns by whether the millisecond timestamp falls on today's calendar
     * date.
     */
    public static String formatTimestampFull(long timestamp) {
        Date date = new Date();
        String dateString = dayFormat.format(timestamp);
        String nowdate = dayFormat.format(date);

        if (dateString.equals(nowdate)) {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            return sdf.format(timestamp);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("");
        return sdf.format(timestamp);
    }

    /**
     * Negative, zero or positive, as with Comparator, using the shared Locale.CHINA collator.
     */
    public static int compareChinese(String s1, String s2) {
        return chineseCollator.compare(s1, s2);
    }

    /**
     * True when the char falls in one of four CJK ideograph blocks. Punctuation such as the
     * full-width comma lies in other blocks and is rejected.
     */
    private static boolean isCjkChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
            return true;
        }
        return false;
    }

    /**
     * An empty string returns true because the loop never runs. "北京" is true, while "北京1" is
     * false.
     */
    public static boolean isAllCjk(String s) {
        char[] chars = s.toCharArray();
        for (char c : chars) {
            if (!isCjkChar(c))
                return false;
        }
        return true;
    }

    /**
     * Null and whitespace-only text are blank. Unlike isNotEmpty, the word "null" gets no special
     * treatment here.
     */
    public static boolean isBlank(String str) {
        if (str == null || str.equals("") || str.trim().equals(""))
            return true;
        return false;
    }

    /**
     * Nothing is trimmed here, so text that is only spaces is not caught by this check.
     */
    public static boolean isNullOrNullString(String s) {
        return s == null || "null".equals(s) || "".equals(s);
    }

    /**
     * Maps whatever isNullOrNullString accepts to empty text and leaves everything else untouched.
     */
    public static String nullToEmptyStr(String s) {
        return isNullOrNullString(s) ? "" : s;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so 2.675, stored as 2.67499…, rounds to
     * 2.67, not 2.68. Null input fails on unboxing.
     */
    public static double roundTwoDecimals(Double d) {
        BigDecimal bd = new BigDecimal(d);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * HALF_UP rounds halves away from zero: 2.5 gives 3.0 and -2.5 gives -3.0. The result is still
     * a double.
     */
    public static double roundToInt(Double d) {
        BigDecimal bd = new BigDecimal(d);
        return bd.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Rounds to two places, then prints the shortest plain form: 3.14159 gives "3.14", 2.5 gives
     * "2.5", 4.0 gives "4", and 1200.0 gives "1200" instead of "1.2E+3".
     */
    public static String formatTwoDecimalsTrim(Double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal.valueOf(bd2.doubleValue()).stripTrailingZeros().toPlainString();
        if (str.endsWith(".00")) {
            return str.substring(0, str.length() - 3);
        } else {
            return str;
        }
    }

    /**
     * One decimal place with HALF_UP on the exact binary value: 2.46 gives "2.5" and 3.04 gives
     * "3".
     */
    public static String formatOneDecimalTrim(Double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal.valueOf(bd2.doubleValue()).stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            return str.substring(0, str.length() - 2);
        } else {
            return str;
        }
    }

    /**
     * Rounds to a whole number and prints it without a decimal part: 2.5 gives "3" and 1234.4
     * gives "1234".
     */
    public static String formatIntTrim(Double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        String str = BigDecimal.valueOf(bd2.doubleValue()).stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            return str.substring(0, str.length() - 2);
        } else {
            return str;
        }
    }

    /**
     * The float is widened exactly, so 0.25f gives 0.3, while 1.15f, stored as 1.1499999…, gives
     * 1.1.
     */
    public static float roundOneDecimalF(float f) {
        BigDecimal bd = new BigDecimal(f);
        return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * No rounding is done. BigDecimal.valueOf goes through Double.toString, so 0.1 stays "0.1",
     * 12.50 gives "12.5", and 1e-7 gives "0.0000001".
     */
    public static String formatPlainTrim(Double d) {
        BigDecimal bd = BigDecimal.valueOf(d);
        String str = bd.stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            return str.substring(0, str.length() - 2);
        } else {
            return str;
        }
    }

    /**
     * Rounds half-down to one place, trims, and appends "%", without multiplying by 100. So 12.25
     * gives "12.2%", 50.0 gives "50%", and 0.5 gives "0.5%".
     */
    public static String formatPercentHalfUp(Double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN);
        String str = BigDecimal.valueOf(bd2.doubleValue()).stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str + "%";
    }

    /**
     * The body is identical to formatPercentHalfUp, so every input yields the same text.
     */
    public static String formatPercentHalfUpAlt(Double d) {
        BigDecimal bd = new BigDecimal(d);
        BigDecimal bd2 = bd.setScale(1, BigDecimal.ROUND_HALF_DOWN);
        String str = BigDecimal.valueOf(bd2.doubleValue()).stripTrailingZeros().toPlainString();
        if (str.endsWith(".0")) {
            str = str.substring(0, str.length() - 2);
        }
        return str + "%";
    }

    /**
     * v / 10 picks a prefix for tens 0 through 3, and numberToLabel adds the units. So 23 gives
     * prefix 2 plus the label for 3, and 20 gives the prefix alone, because 0 has no label. Values
     * of 40 and up give empty text.
     */
    public static String formatTenthsLabel(int v) {
        String str = "";
        switch (v / 10) {
            case 0:
                str = "" + numberToLabel(v);
                break;
            case 1:
                str = "" + numberToLabel(v - 10);
                break;
            case 2:
                str = "" + numberToLabel(v - 20);
                break;
            case 3:
                str = "" + numberToLabel(v - 30);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Only 1 through 9 produce a label; 0, negatives and larger values give empty text.
     */
    public static String numberToLabel(int i) {
        String s = "";
        switch (i) {
            case 9:
                s += "";
                break;
            case 8:
                s += "";
                break;
            case 7:
                s += "";
                break;
            case 6:
                s += "";
                break;
            case 5:
                s += "";
                break;
            case 4:
                s += "";
                break;
            case 3:
                s += "";
                break;
            case 2:
                s += "";
                break;
            case 1:
                s += "";
                break;
        }
        return s;
    }


    /**
     * Returns the device id via INFO_DEVICE_ID, not the INFO_DEVICE product and model string.
     */
    public static String getDeviceInfo(Context context) {
        return getAppInfoByType(INFO_DEVICE_ID,context);
    }

    /**
     * Looks up a drawable by resource name in this package. Resources.getIdentifier returns 0 when
     * no such drawable exists.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name,
                "drawable", context.getPackageName());
    }

    /**
     * Digest of a fixed key followed by today's yyyy-MM-dd in the default time zone. The value is
     * the same all day and changes at local midnight. If digestHex throws, the exception is
     * swallowed and the undigested text is returned.
     */
    public static String todayDigest() {
        String realKey = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = sdf.format(new Date());
        realKey += todayStr;
        try {
            realKey = digestHex(realKey);
        } catch (Exception e) {
        }
        return realKey;
    }

    /**
     * Built once in the static block below and shared by every digestHex call. It stays null when
     * the algorithm can't be created, and digestHex then throws.
     */
    private static MessageDigest messageDigest;

    static {
        try {
            messageDigest = MessageDigest.getInstance("");
        } catch (Exception e) {
            messageDigest = null;
            System.out.println(e.getMessage());
        }
    }

    /**
     * Hashes the default-charset bytes of key. Each byte is masked to 0–255, and values below 16
     * get a leading "0", so 0x0a prints "0a" and 0xf3 prints "f3". That gives exactly two hex
     * chars per byte.
     */
    public static String digestHex(String key) {
        byte[] message = messageDigest.digest(key.getBytes());
        StringBuilder sb = new StringBuilder(40);
        for (final byte b : message) {
            int i = b & 0xFF;
            if (i >> 4 == 0) {
                sb.append("0");
                sb.append(Integer.toHexString(i));
            } else {
                sb.append(Integer.toHexString(i));
            }
        }
        return sb.toString();
    }

    /**
     * "0.00" always shows two decimals with DecimalFormat's default HALF_EVEN rounding: 2.5 gives
     * "2.50" and 1234.567 gives "1234.57". The decimal separator follows the default locale.
     */
    public static String formatTwoDecimals(Double d) {
        return new DecimalFormat("0.00").format(d);
    }

    /**
     * Parses the text as an exact decimal, so "2.675" rounds half-even to "2.68". Invalid text
     * throws NumberFormatException.
     */
    public static String formatBigTwoDecimals(String price) {
        return new DecimalFormat("0.00").format(new BigDecimal(price));
    }

    /**
     * Parses to double and formats with HALF_UP to two decimals. Null or non-numeric text throws.
     */
    public static String formatStringTwoDecimals(String price) {
        return formatPriceRoundHalfUp(Double.parseDouble(price));
    }

    /**
     * Always two decimals and at least one integer digit: 3 gives "3.00", 0.5 gives "0.50", and
     * 1.236 gives "1.24".
     */
    public static String formatPriceRoundHalfUp(double price) {
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(price);
    }

    /**
     * The inverse of idToLabel: given a display label for key, returns its id by case-insensitive
     * match on main. A null value gives empty text. The level, carSource and color keys have no
     * table and give empty text. key must not be null.
     */
    public static String sellValueToId(String key, String value) {
        String result = "";
        if (value == null) {
            return "";
        }
        if (key.equalsIgnoreCase("sellerType")) {
            for (int i = 0; i < Constant.bookSellerItem.size(); i++) {
                TwoInfo info = Constant.bookSellerItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("level")) {
        } else if (key.equalsIgnoreCase("carSource")) {
        } else if (key.equalsIgnoreCase("color")) {
        } else if (key.equalsIgnoreCase("makerType")) {
            for (int i = 0; i < Constant.bookMadeItem.size(); i++) {
                TwoInfo info = Constant.bookMadeItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("engine")) {
            for (int i = 0; i < Constant.bookEngineItem.size(); i++) {
                TwoInfo info = Constant.bookEngineItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("gear")) {
            for (int i = 0; i < Constant.bookSpeedItem.size(); i++) {
                TwoInfo info = Constant.bookSpeedItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("driveType")) {
            for (int i = 0; i < Constant.bookDriveItem.size(); i++) {
                TwoInfo info = Constant.bookDriveItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("mile")) {
            // For mile, year and price the default is "0". When no table entry matches, the
            // fallback keeps the text before a marker, but only if the marker is found after the
            // first character.
            result = "0";
            for (int i = 0; i < Constant.bookMileItem.size(); i++) {
                TwoInfo info = Constant.bookMileItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
            if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            } else if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            }
        } else if (key.equalsIgnoreCase("year")) {
            result = "0";
            for (int i = 0; i < Constant.bookYearItem.size(); i++) {
                TwoInfo info = Constant.bookYearItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
            if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            } else if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            }
        } else if (key.equalsIgnoreCase("price")) {
            result = "0";
            for (int i = 0; i < Constant.bookPriceItem.size(); i++) {
                TwoInfo info = Constant.bookPriceItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
            if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            } else if (value.contains("")) {
                int index = value.indexOf("");
                if (index > 0) {
                    result = value.substring(0, index);
                }
            }
        } else if (key.equalsIgnoreCase("liter")) {
            result = "0";
            for (int i = 0; i < Constant.bookOutItem.size(); i++) {
                TwoInfo info = Constant.bookOutItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("")) {
            for (int i = 0; i < Constant.bookStandardItem.size(); i++) {
                TwoInfo info = Constant.bookStandardItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        } else if (key.equalsIgnoreCase("fuel_type")) {
            // Takes several labels separated by commas. Matching is exact and case-sensitive, and
            // the ids come out in table order, not input order. With a table A→1, B→2, the value
            // "B,A" gives "1,2". When nothing matches, the result is empty.
            String[] idArr = value.split(",");
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < Constant.bookOilItem.size(); i++) {
                TwoInfo info = Constant.bookOilItem.get(i);
                for (String attach : idArr) {
                    if (info.getMain().equals(attach)) {
                        sb.append(info.getAttach()).append(",");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                result = sb.toString();
            }
        } else if (key.equalsIgnoreCase("booking_price")) {
            for (int i = 0; i < Constant.bookingPriceItem.size(); i++) {
                TwoInfo info = Constant.bookingPriceItem.get(i);
                if (info.getMain().equalsIgnoreCase(value)) {
                    return info.getAttach();
                }
            }
        }

        return result;
    }

    /**
     * "1" through "11" map to labels, and any other text gives empty text. A null num throws,
     * since a switch on a null String throws.
     */
    public static String digitStringToLabel(String num) {
        switch (num) {
            case "1":
                return "";
            case "2":
                return "";
            case "3":
                return "";
            case "4":
                return "";
            case "5":
                return "";
            case "6":
                return "";
            case "7":
                return "";
            case "8":
                return "";
            case "9":
                return "";
            case "10":
                return "";
            case "11":
                return "";
        }
        return "";
    }

    /**
     * Matches the argument against each entry's main, ignoring case, and returns that entry's
     * attach. Returns empty text when none matches.
     */
    public static String timesMainFromAttach(String attach) {
        for (int i = 0; i < Constant.timesItem.size(); i++) {
            TwoInfo info = Constant.timesItem.get(i);
            if (info.getMain().equalsIgnoreCase(attach)) {
                return info.getAttach();
            }
        }
        return "";
    }

    /**
     * The reverse of timesMainFromAttach: matches on attach and returns main, or empty text.
     */
    public static String timesAttachFromMain(String main) {
        for (int i = 0; i < Constant.timesItem.size(); i++) {
            TwoInfo info = Constant.timesItem.get(i);
            if (info.getAttach().equalsIgnoreCase(main)) {
                return info.getMain();
            }
        }
        return "";
    }

    /**
     * Maps an id to its display label by case-insensitive match on attach, per key. For mile, year
     * and price, an id not in the table that is non-empty and not "0" becomes the value plus a
     * unit chosen by whether it contains "-". For fuel_type, several ids separated by commas give
     * labels in table order, or empty text.
     */
    public static String idToLabel(String key, String value) {
        String result = "";
        if (value == null) {
            return "";
        }
        if (key.equalsIgnoreCase("sellerType")) {
            for (int i = 0; i < Constant.bookSellerItem.size(); i++) {
                TwoInfo info = Constant.bookSellerItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("level")) {
        } else if (key.equalsIgnoreCase("carSource")) {
        } else if (key.equalsIgnoreCase("color")) {
        } else if (key.equalsIgnoreCase("makerType")) {
            for (int i = 0; i < Constant.bookMadeItem.size(); i++) {
                TwoInfo info = Constant.bookMadeItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("engine")) {
            for (int i = 0; i < Constant.bookEngineItem.size(); i++) {
                TwoInfo info = Constant.bookEngineItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("gear")) {
            for (int i = 0; i < Constant.bookSpeedItem.size(); i++) {
                TwoInfo info = Constant.bookSpeedItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("driveType")) {
            for (int i = 0; i < Constant.bookDriveItem.size(); i++) {
                TwoInfo info = Constant.bookDriveItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("mile")) {
            for (int i = 0; i < Constant.bookMileItem.size(); i++) {
                TwoInfo info = Constant.bookMileItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
            if (isNotEmpty(value) && !value.equals("0")) {
                if (value.contains("-")) {
                    result = value + "";
                } else {
                    result = value + "";
                }
            }
        } else if (key.equalsIgnoreCase("year")) {
            for (int i = 0; i < Constant.bookYearItem.size(); i++) {
                TwoInfo info = Constant.bookYearItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
            if (isNotEmpty(value) && !value.equals("0")) {
                if (value.contains("-")) {
                    result = value + "";
                } else {
                    result = value + "";
                }
            }
        } else if (key.equalsIgnoreCase("price")) {
            for (int i = 0; i < Constant.bookPriceItem.size(); i++) {
                TwoInfo info = Constant.bookPriceItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
            if (isNotEmpty(value) && !value.equals("0")) {
                if (value.contains("-")) {
                    result = value + "";
                } else {
                    result = value + "";
                }
            }
        } else if (key.equalsIgnoreCase("liter")) {
            for (int i = 0; i < Constant.bookOutItem.size(); i++) {
                TwoInfo info = Constant.bookOutItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("")) {
            for (int i = 0; i < Constant.bookStandardItem.size(); i++) {
                TwoInfo info = Constant.bookStandardItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        } else if (key.equalsIgnoreCase("fuel_type")) {
            String[] idArr = value.split(",");
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < Constant.bookOilItem.size(); i++) {
                TwoInfo info = Constant.bookOilItem.get(i);
                for (String attach : idArr) {
                    if (info.getAttach().equals(attach)) {
                        sb.append(info.getMain()).append(",");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();

        } else if (key.equalsIgnoreCase("booking_price")) {
            for (int i = 0; i < Constant.bookingPriceItem.size(); i++) {
                TwoInfo info = Constant.bookingPriceItem.get(i);
                if (info.getAttach().equalsIgnoreCase(value)) {
                    return info.getMain();
                }
            }
        }
        return result;

    }

    /*
     * 生成参数
     */
    public static HashMap<String, String> buildBaseParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_name", HttpRequestUtil4SpecialUse.CUSTOMER_NAME);
        params.put("space_id", HttpRequestUtil4SpecialUse.SPACE_ID);
        params.put("", "1");
        params.put("devicetype", "0");
        params.put("", Build.VERSION.RELEASE);
        params.put("mac", AdHelper.getMacAddress());
        params.put("operator", ScreenUtils2.getOperatorName(context));
        params.put("net", "" + ScreenUtils2.getNetworkType(context));
        params.put("orientation", "0");
        params.put("vendor", ScreenUtils2.getVendor());
        params.put("model", ScreenUtils2.getModel());
        params.put("", AdHelper.getUserAgent(context));
        params.put("isboot", "1");
        params.put("batch_cnt", "1");
        params.put("is_support_deeplink", "1");
        String adid = ScreenUtils2.getAdid(context);
        if (adid != null && !isBlank(adid))
            params.put("adid", adid);
        String imei = ScreenUtils2.getImei(context);
        if (imei != null && !isBlank(imei))
            params.put("imei", imei);

        return params;
    }

    /**
     * GET_META_DATA fills in the metaData bundle. Returns null when the package can't be found.
     */
    public static ApplicationInfo getApplicationInfo2(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * Flags 0, so only basic package info is read. A null or empty versionName, or any exception,
     * which is logged, gives empty text.
     */
    public static String getVersionNameSafe(Context context) {
        String version = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // if not exception,then set version
            version = pi.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     * Same quoting as quoteValue, for String input only: no escaping, and null gives 'null'.
     */
    public static String quoteString(String str) {
        return "'" + str + "'";
    }

    /**
     * Never throws. With valid JSON, a missing status reads as false, and missing data or msg
     * reads as empty text. With invalid JSON, the new BaseJson is returned with nothing set.
     */
    public static BaseJson parseBaseJson(String str) {
        BaseJson baseJson = new BaseJson();
        try {
            JSONObject jsonObj = new JSONObject(str);
            baseJson.setStatus(jsonObj.optBoolean("status"));
            baseJson.setData(jsonObj.optString("data"));
            baseJson.setMsg(jsonObj.optString("msg"));
        } catch (Exception e) {
            // ignore
        }
        return baseJson;
    }

    /**
     * Requires the application info to exist and to carry meta-data. Otherwise the dereference
     * throws instead of returning null.
     */
    public static String getWxAppId(Context context) {
        return getApplicationInfo2(context).metaData.getString("WX_APPID");
    }


    /**
     * Uses Character.isLowerCase, so non-ASCII lowercase letters such as é count too. Empty input
     * gives false.
     */
    public static boolean hasLowerCase(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLowerCase(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first switch turns one of four labels into an index 0–3, or -1. The second maps that
     * index to "level_a" through "level_d". A hash match whose text is not equal falls to -1, and
     * the result is empty text.
     */
    public static String levelToKey(String level) {
        // Matches by hash code first, then by equality
        int index;
        switch (level.hashCode()) {
            case 20248:
                index = level.equals("") ? 0 : -1;
                break;
            case 33391:
                index = level.equals("") ? 1 : -1;
                break;
            case 20013:
                index = level.equals("") ? 2 : -1;
                break;
            case 24046:
                index = level.equals("") ? 3 : -1;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                return "level_a";
            case 1:
                return "level_b";
            case 2:
                return "level_c";
            case 3:
                return "level_d";
        }
        return "";
    }

    /**
     * The inverse of levelToKey: each of the four keys maps to a label, and any other key gives
     * empty text.
     */
    public static String keyToLevelLabel(String key) {
        switch (key) {
            case "level_a":
                return "";
            case "level_b":
                return "";
            case "level_c":
                return "";
            case "level_d":
                return "";
        }
        return "";
    }

    /**
     * Blank input gives empty text, and text that passes the suffix test is returned as is. Input
     * isNumeric rejects gives empty text. Otherwise the value goes through formatTwoDecimalsTrim
     * into the pattern, so "8.00" contributes "8" and "12.5" contributes "12.5".
     */
    public static String formatAmountText(String price) {
        if (!isNotEmpty(price)) {
            return "";
        }
        if (price.endsWith(""))
            return price;
        if (!isNumeric(price))
            return "";
        return MessageFormat.format("", formatTwoDecimalsTrim(Double.valueOf(price)));
    }

    /**
     * The "." in the pattern is not escaped, and ".*" accepts anything after the first digits. The
     * text must start with an optional "-" and a digit: "12abc" and "3.5" pass, while ".5" and
     * "abc" fail.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    /**
     * find scans for six-digit runs, so an eight-digit run yields its first six. Each hit is
     * printed and overwrites code, so the last hit wins: "123456 then 654321" gives "654321". No
     * hit gives empty text.
     */
    public static String extractSixDigits(String messageText) {
        String code = "";
        Pattern p = Pattern.compile("[0-9]{6}");
        Matcher m = p.matcher(messageText);

        while (m.find()) {
            if (m.group().length() == 6) {
                System.out.print(m.group());
                code = m.group();
            }
        }
        return code;
    }


    /**
     * The TextView's current text, trimmed of surrounding whitespace.
     */
    public static String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }


    /**
     * Reads the developer option that finishes activities as soon as they leave the screen. Below
     * API 17 the setting isn't read, and the result is false.
     */
    public static boolean isAlwaysFinishActivities(Context context) {
        int alwaysFinishActivities = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinishActivities = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        return alwaysFinishActivities == 1;
    }

    /**
     * Does blocking network I/O, which Android does not allow on the main thread. A malformed URL
     * is an IOException too, so it is logged and null is returned.
     */
    public static Drawable loadDrawableFromUrl(String url) {
        Drawable postcard = null;
        try {
            URL imgUrl = new URL(url);
            InputStream input = imgUrl.openStream();
            postcard = Drawable.createFromStream(input, "image.jpg");
        } catch (IOException e) {
            Log.d("test", e.getMessage());
        }
        return postcard;
    }

    /**
     * True only when the running-process list holds an entry with this process's pid and a process
     * name equal to the package name. The entry's importance is not read, and a process with a
     * ":suffix" name gives false.
     */
    public static boolean isAppInForeground(Context paramContext) {
        if (paramContext == null)
            return false;
        android.app.ActivityManager activityManager = (android.app.ActivityManager) paramContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        List<android.app.ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager
                .getRunningAppProcesses();
        if (runningAppProcessInfoList == null)
            return false;
        String packageName = paramContext.getPackageName();
        for (android.app.ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.pid == android.os.Process.myPid()
                    && packageName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * ",###" groups digits by three and rounds half-even to a whole number: "1234567.5" gives
     * "1,234,568" and "2.5" gives "2". The separator follows the default locale, and blank input
     * gives empty text.
     */
    public static String formatThousands(String number) {
        if (!isNotEmpty(number)) {
            return "";
        }
        double val = Double.parseDouble(number);
        DecimalFormat df = new DecimalFormat(",###");
        return df.format(val);
    }


    /**
     * Collects the names of every package the system lists and checks membership. On recent
     * Android versions that list holds only the packages visible to this app.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pkgName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pkgName.add(pinfo.get(i).packageName);
            }
        }
        if (pkgName.contains(packageName))
            return true;
        return false;
    }

    /**
     * Month number followed by one char for the day. Days 1–26 become 'a' to 'z' (1+96 = 97 is
     * 'a'), and days 27–31 become '0' to '4' (27+21 = 48 is '0'). For example, March 3 gives "3c"
     * and March 28 gives "31".
     */
    public static String currentDateCode() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        if (date > 0 && date <= 26) {
            date += 96;
            return "" + month + (char) date;
        } else {
            date += 21;
            return "" + month + (char) date;
        }
    }


    /**
     * True when the package name equals any of the three literal names.
     */
    public static boolean isEvaluateApp(Context context) {
        String packageName = context.getPackageName();
        return "".equals(packageName)
                || "".equals(packageName)
                || "com.evaluate.activity".equals(packageName);
    }

    /**
     * "2-5", "3-5" and "4-5" become "2-0", "3-0" and "4-0". Other non-empty values pass through
     * unchanged, and null, blank or "null" give null.
     */
    public static String normalizeRangeEnd(String range) {
        if (isNotEmpty(range)) {
            switch (range) {
                case "2-5":
                case "3-5":
                case "4-5":
                    range = range.split("-")[0] + "-0";
            }
        } else range = null;
        return range;
    }

    /**
     * getChannelId never returns null or empty text, so this is a plain comparison with one
     * literal.
     */
    public static boolean matchesChannel(Context context){
        return "".equals(getChannelId(context));
    }
}
