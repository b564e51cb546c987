/*
 * Turns user actions across the app's screens into named analytics events for the ZhugeSDK. Each
 * instance method builds a JSONObject from its arguments, using literal Chinese keys, and passes
 * it with the application context from Car300App to ZhugeSDK track. Most methods wrap this in a
 * catch-all that drops the event on failure, while the static reportEvent and reportKeyValueEvent
 * let some exceptions through. The short methods near the end route through the private trackWith
 * helper, which pairs its varargs into properties. Static helpers also map entry codes to display
 * labels, event names and Umeng event ids, and the class keeps no mutable state between calls.
 */
package com.privetor.util;

import androidx.annotation.Nullable;

import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.LoginManager;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报助手
 */

public class AnalyticsTracker {

    /**
     * 分享结果
     */
    //成功
    public static final int SHARE_RESULT_SUCCESS = 1;
    //失败
    public static final int SHARE_RESULT_FAILURE = 2;
    //未知
    public static final int SHARE_RESULT_UNKNOWN = 3;

    /**
     * 车源详情进入来源
     */
    //淘车tab
    public static final String FROM_CAR_FRAGMENT = "car_detail_from_car_frament";
    //估值结果-全网淘车-车源列表
    public static final String FROM_ASSESS_TAOCHE = "car_detail_from_assess_taoche";
    //定价报告-全网淘车-车源列表
    public static final String FROM_ACCURATE_TAOCHE = "car_detail_from_accurate_taoche";
    //我的收藏列表
    public static final String FROM_MY_FAVORITE = "car_detail_from_my_favorite";
    //我的订阅列表
    public static final String FROM_MY_SUBSCRIBE = "car_detail_from_my_subscribe";
    //首页搜索结果列表
    public static final String FROM_HOME_SEARCH_LIST = "car_detail_from_home_search_list";
    //首页底部二手车推荐
    public static final String FROM_HOME_BOTTOM_RECOMMEND = "car_detail_from_home_bottom_recommend";
    //首页好车推荐入口
    public static final String FROM_HOME_GOOD_CAR_RECOMMEND = "car_detail_from_home_good_car_recommend";
    //视频卖车播放页
    public static final String FROM_VIDEO_SELL_CAR = "car_detail_from_video_sell_car";
    //商家店铺页
    public static final String FROM_DEALER_SHOP = "car_detail_from_dealer_shop";
    //同价位推荐车源列表
    public static final String FROM_SAME_PRICE_LIST = "car_detail_from_same_price_list";
    //同车系推荐车源列表
    public static final String FROM_SAME_SERIES_LIST = "car_detail_from_same_series_list";
    //车源详情同价位推荐
    public static final String FROM_SAME_PRICE = "car_detail_from_same_price";
    //车源详情同车系推荐
    public static final String FROM_SAME_SERIES = "car_detail_from_same_series";

    /**
     * Private so that the only instance is the one InstanceHolder builds; callers reach it through
     * getInstance, and the static helpers need no instance at all.
     */
    private AnalyticsTracker() {

    }

    /**
     * Returns the same object on every call; the instance methods read no fields, so sharing it
     * across screens carries no state from one call to the next.
     */
    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, so the
     * tracker is built lazily and exactly once, with no explicit locking in this file.
     */
    private static class InstanceHolder {
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

    /**
     * "进入淘车专题页"
     *
     * @param source
     */
    public void trackEnterTopicPage(String source) {
        // Every guarded method here has this shape. Catching Exception means a JSONException from
        // put, a failure to get the app, or a failure inside the ZhugeSDK call all drop the event
        // silently, and none of them reaches the calling screen. put with a null value leaves that
        // key out rather than failing.
        try {
            JSONObject eventProperties = new JSONObject();
            // Keys and event names are sent as literal strings, so renaming one makes new events
            // differ from those already recorded under the old string.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入淘车专题页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "淘车页面排序筛选"
     *
     * @param rule
     */
    public void trackSortRuleFilter(String rule) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The rule string is sent exactly as the caller passes it, with no mapping or
            // trimming, so the recorded value is the caller's own label.
            eventProperties.put("排序规则", rule);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "淘车页面排序筛选", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 淘车页面品牌筛选
     *
     * @param brand
     * @param series
     */
    public void trackBrandSeriesFilter(String brand, String series) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Both properties go into one event; if series is null, only the 车系 key is left out
            // and the brand is still reported.
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "淘车页面品牌筛选", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "淘车页面价格筛选"
     *
     * @param priceRange
     */
    public void trackPriceRangeFilter(String priceRange) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The price range goes in as one string, so any range format the caller builds, such
            // as a lower and upper bound joined together, is recorded unparsed.
            eventProperties.put("价格区间", priceRange);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "淘车页面价格筛选", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入高级筛选页面
     *
     * @param source
     */
    public void trackEnterAdvancedFilter(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This method uses the key 进入来源 rather than 来源. It is the same key trackCarDetailView
            // fills with its mapped entry label.
            eventProperties.put("进入来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入高级筛选页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "高级页面进行筛选"
     *
     * @param filterType
     */
    public void trackAdvancedFilterApply(String filterType) {
        try {
            JSONObject eventProperties = new JSONObject();
            // One event per call, so applying several filter categories at once needs one call for
            // each category to record all of them.
            eventProperties.put("筛选类别", filterType);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "高级页面进行筛选", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入车源详情
     *
     * @param platform
     * @param carLevel
     * @param carBrand
     * @param carSeries
     * @param carPrice
     * @param newcarMinPrice
     * @param sourceOrg
     * @param carType
     * @param fromStr
     * @param sellerMobile
     * @param vin
     * @param userEncryptedMobile
     * @param video
     * @param topUpNum
     */
    public void trackCarDetailView(
            String platform,
            String carLevel,
            String carBrand,
            String carSeries,
            String carPrice,
            String newcarMinPrice,
            String sourceOrg,
            String carType,
            String fromStr,
            String sellerMobile,
            String vin,
            String userEncryptedMobile,
            Boolean video,
            String topUpNum
    ) {
        // Unlike most guarded methods here, this one prints the caught exception's stack trace, so
        // a dropped detail-view event leaves a trace in the log.
        try {
            JSONObject eventProperties = new JSONObject();
            // The first eight properties are added before the switch, but any later exception
            // discards the whole object, so nothing at all is sent when fromStr, video or topUpNum
            // fails.
            eventProperties.put("车源城市", platform);
            eventProperties.put("品牌", carLevel);
            eventProperties.put("车辆级别", carBrand);
            eventProperties.put("车系", carSeries);
            eventProperties.put("车辆价格", carPrice);
            eventProperties.put("新车最低价", newcarMinPrice);
            eventProperties.put("来源平台", sourceOrg);
            eventProperties.put("车源类型", carType);

            // Starts empty, so a fromStr that matches no case still sends 进入来源, with an empty
            // label instead of leaving the key out.
            String entryEventName = "";
            // A switch on a String calls fromStr.hashCode, so a null fromStr throws
            // NullPointerException here; the catch prints it and no event is sent. Callers must
            // pass the values of the FROM_ constants: for example, FROM_DEALER_SHOP yields 商家店铺页.
            switch (fromStr) {
                case FROM_CAR_FRAGMENT:
                    entryEventName = "淘车tab";
                    break;
                case FROM_ASSESS_TAOCHE:
                    entryEventName = "估值结果-全网淘车-车源列表";
                    break;
                case FROM_ACCURATE_TAOCHE:
                    entryEventName = "定价报告-全网淘车-车源列表";
                    break;
                case FROM_MY_FAVORITE:
                    entryEventName = "我的收藏列表";
                    break;
                case FROM_MY_SUBSCRIBE:
                    entryEventName = "我的订阅列表";
                    break;
                case FROM_HOME_SEARCH_LIST:
                    // The label reported for FROM_HOME_SEARCH_LIST is this string, which is longer
                    // than the comment beside that constant.
                    entryEventName = "首页搜索二手车车源结果列表";
                    break;
                case FROM_HOME_BOTTOM_RECOMMEND:
                    entryEventName = "首页底部二手车推荐";
                    break;
                case FROM_HOME_GOOD_CAR_RECOMMEND:
                    entryEventName = "首页好车推荐入口";
                    break;
                case FROM_VIDEO_SELL_CAR:
                    entryEventName = "视频卖车播放页";
                    break;
                case FROM_DEALER_SHOP:
                    entryEventName = "商家店铺页";
                    break;
                // FROM_SAME_PRICE and FROM_SAME_PRICE_LIST are separate constants with separate
                // labels. A recommendation tapped on the detail page is therefore recorded apart
                // from one tapped in the full list, and the same holds for the series pair.
                case FROM_SAME_PRICE:
                    entryEventName = "车源详情同价位推荐";
                    break;
                case FROM_SAME_SERIES:
                    entryEventName = "车源详情同车系推荐";
                    break;
                case FROM_SAME_PRICE_LIST:
                    entryEventName = "同价位推荐车源列表";
                    break;
                case FROM_SAME_SERIES_LIST:
                    entryEventName = "同车系推荐车源列表";
                    break;
                default:
                    break;
            }

            eventProperties.put("进入来源", entryEventName);
            // These three keys match the ones trackContactDealer and trackFavoriteCar use, so the
            // same car and user appear under identical property names across the three events.
            eventProperties.put("车主电话", sellerMobile);
            eventProperties.put("车辆ID", vin);
            eventProperties.put("用户ID", userEncryptedMobile);

            // video is a boxed Boolean, so unboxing a null throws NullPointerException, which the
            // catch turns into a dropped event. true and false map to the two fixed labels.
            if (video) {
                eventProperties.put("是否有视频", "有视频");
            } else {
                eventProperties.put("是否有视频", "无视频");
            }
            // 是否置顶 is sent only when topUpNum is non-empty, so an empty string leaves the key out.
            // A null topUpNum throws on isEmpty and drops the whole event.
            if (!topUpNum.isEmpty()) {
                eventProperties.put("是否置顶", topUpNum);
            }
            // Reached only when every step above succeeded, so a sent detail-view event always
            // carries the 进入来源 and 是否有视频 keys.
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入车源详情", eventProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "联系卖家"
     *
     * @param platform
     * @param vin
     */
    public void trackContactDealer(String status, String platform, String vin, String sellerMobile, String userEncryptedMobile) {
        // status becomes 联系状态. The value passed as platform is reported under 来源平台 here, whereas
        // trackCarDetailView puts its platform argument under 车源城市.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("联系状态", status);
            eventProperties.put("来源平台", platform);
            eventProperties.put("车辆ID", vin);

            eventProperties.put("车主电话", sellerMobile);
            eventProperties.put("用户ID", userEncryptedMobile);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "联系卖家", eventProperties);
        } catch (Exception ignored) {

        }
    }



    /**
     * "查看车系口碑具体信息"
     *
     * @param platform
     * @param carBrand
     * @param carLevel
     * @param carSeries
     */
    public void trackSeriesBillboardDetail(String platform, String carBrand, String carLevel, String carSeries) {
        // Here platform goes under 车源城市, the same key trackCarDetailView uses for its platform
        // argument.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("车源城市", platform);
            eventProperties.put("品牌", carBrand);
            eventProperties.put("车辆级别", carLevel);
            eventProperties.put("车系", carSeries);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "查看车系口碑具体信息", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "收藏车辆"
     *
     * @param carBrand
     * @param carLevel
     * @param carSeries
     * @param carPrice
     * @param platform
     * @param vin
     * @param orgPlatformType
     * @param sellerMobile
     * @param userEncryptedMobile
     */
    public void trackFavoriteCar(
            String carBrand,
            String carLevel,
            String carSeries,
            String carPrice,
            String platform,
            String vin,
            String orgPlatformType,
            String sellerMobile,
            String userEncryptedMobile

    ) {
        // There are nine properties, one per argument. orgPlatformType is reported as 来源平台, while
        // platform goes under 车源城市.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("品牌", carBrand);
            eventProperties.put("车辆级别", carLevel);
            eventProperties.put("车系", carSeries);
            eventProperties.put("车辆价格", carPrice);
            eventProperties.put("车源城市", platform);
            eventProperties.put("车辆ID", vin);
            eventProperties.put("来源平台", orgPlatformType);
            eventProperties.put("车主电话", sellerMobile);
            eventProperties.put("用户ID", userEncryptedMobile);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "收藏车辆", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入帮买服务"
     *
     * @param city
     * @param brand
     * @param level
     * @param newcarAvgPrice
     * @param series
     * @param entry
     */
    public void trackBuyServiceEntry(String city, String brand, String level, String newcarAvgPrice, String series, String entry) {
        // newcarAvgPrice is reported under 车辆价格 and entry under 进入来源. The parameter order differs
        // from the order of the put calls, which does not matter because a JSONObject is keyed,
        // not ordered by insertion for lookup.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("地区", city);
            eventProperties.put("车辆级别", level);
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            eventProperties.put("车辆价格", newcarAvgPrice);
            eventProperties.put("进入来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入帮买服务", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "提交帮买服务"
     *
     * @param entry
     */
    public void trackSubmitBuyService(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Whatever is passed as entry is recorded as the submission status 提交状态.
            eventProperties.put("提交状态", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "提交帮买服务", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * 进入卖车页
     *
     * @param inSource
     */
    public void trackEnterSellPage(String inSource) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("进入来源", inSource);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入卖车页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 提交帮买诉求
     *
     * @param status
     * @param intentBrand
     * @param intentPrice
     * @param sellCity
     */
    public void trackSubmitPurchaseRequest(String status, String intentBrand, String intentPrice, String sellCity) {
        // This method sends the same event name, 提交帮买服务, as trackSubmitBuyService, so the two are
        // told apart in the data only by their properties: this one adds brand, price and region.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("提交状态", status);
            eventProperties.put("意向品牌", intentBrand);
            eventProperties.put("期望价格", intentPrice);
            eventProperties.put("地区", sellCity);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "提交帮买服务", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 填写卖车信息
     *
     * @param brand
     * @param Series
     * @param city
     * @param status
     * @param phone
     * @param platform
     */
    public void trackFillSellInfo(String brand, String Series, String city, String status, String phone, String platform) {
        // The six arguments reach their keys by the order of the put calls below, not by their
        // parameter names, so reordering arguments at a call site changes which key each value
        // lands under.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", Series);
            eventProperties.put("首次上牌", city);
            eventProperties.put("所在城市", status);
            eventProperties.put("手机号码", phone);
            eventProperties.put("平台", platform);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "填写卖车信息", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 将来源交给 LoginManager 后再调用其上报
     *
     * @param inSource
     */
    public void resetHelperSession(String inSource) {
        // The source is set before loginActionNow is called, so the report runs with the new source
        // already in place. Neither call is guarded, so exceptions from LoginManager reach the
        // caller.
        LoginManager.setLoginSource(inSource);
        LoginManager.loginActionNow();
    }

    /**
     * 进入新车底价首页
     *
     * @param source
     */
    public void trackEnterNewCarBottomPrice(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This has the same single 进入来源 key as trackEnterSellPage, under a separate event
            // name.
            eventProperties.put("进入来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入新车底价首页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 车系页
     *
     * @param brand
     * @param series
     * @param source
     */
    public void trackSeriesPage(String brand, String series, String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // A null brand or series leaves only that key out, so the event is still sent with
            // whatever of the three values is present.
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "车系页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入车辆估值页面"
     *
     * @param source
     */
    public void trackEnterAssessPage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The key here is 来源, while trackEnterSellPage and trackEnterNewCarBottomPrice use
            // 进入来源 for a similar entry source, so the two groups do not share a property name.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入车辆估值页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入估值报告页"
     *
     * @param source
     * @param carBrand
     * @param carSeries
     * @param carCity
     * @param carStyle
     */
    public void trackEnterAssessReport(String source, String carBrand, String carSeries, String carCity, String carStyle) {
        try {
            JSONObject eventProperties = new JSONObject();
            // There are five properties. A null in any of them drops just that key, not the event.
            eventProperties.put("来源", source);
            eventProperties.put("品牌", carBrand);
            eventProperties.put("车系", carSeries);
            eventProperties.put("所在城市", carCity);
            eventProperties.put("车型", carStyle);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入估值报告页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 估值权威价格数据
     *
     * @param priceSlider
     */
    public void trackAssessPriceSlider(String priceSlider) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The slider position is sent as a string, so the caller decides its format and the
            // event records it without conversion.
            eventProperties.put("价格滑块", priceSlider);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值权威价格数据", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 估值与车友福利分享
     *
     * @param type
     */
    public void trackAssessShareCategory(String type) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The share category is the only property. trackShareResult records the outcome of a
            // share separately, under an event name its caller chooses.
            eventProperties.put("分享类别", type);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值与车友福利分享", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "估值记录查看"
     *
     * @param source
     */
    public void trackViewAssessRecord(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值记录查看", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "违章查询提交"
     *
     * @param status
     */
    public void trackViolationQuerySubmit(String status) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The status string is passed straight through as 状态; this method applies no mapping
            // like the ones in trackShareResult.
            eventProperties.put("状态", status);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "违章查询提交", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "今日油价"
     *
     * @param province
     */
    public void trackTodayOilPrice(String province) {
        try {
            JSONObject eventProperties = new JSONObject();
            // A single province string per event, so each lookup of a different province is a
            // separate event.
            eventProperties.put("省份", province);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "今日油价", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入意见反馈"
     *
     * @param source
     */
    public void trackEnterFeedback(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入意见反馈", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "车源详情加入对比"
     *
     * @param brand
     * @param series
     */
    public void trackAddToCompare(String brand, String series) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This carries the same two properties as trackStartCompare, so only the event name
            // distinguishes adding a car to the comparison from starting it.
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "车源详情加入对比", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "车源详情开始对比"
     *
     * @param brand
     * @param series
     */
    public void trackStartCompare(String brand, String series) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "车源详情开始对比", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入车主贷款页"
     *
     * @param source
     */
    public void trackEnterOwnerLoan(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入车主贷款页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "提交车主贷款申请"
     *
     * @param platform
     * @param status
     */
    public void trackSubmitOwnerLoan(String platform, String status) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The platform and status of the loan application are sent together in one event.
            eventProperties.put("平台", platform);
            eventProperties.put("状态", status);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "提交车主贷款申请", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 维保点击查询按钮
     */
    public void trackRepairQueryClick() {
        // Unlike the methods around it, this call sits outside any try block and uses the SDK
        // overload with no properties, so an exception from Car300App.getApp or the SDK reaches
        // the caller.
        ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "维保点击查询按钮");
    }



    /**
     * "进入淘车-淘车页"
     *
     * @param source
     */
    public void trackEnterTaocheSite(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This uses the same 来源 key as trackBrowseTaocheCenter under a different event name,
            // so entering and browsing are recorded as separate events.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入淘车-淘车页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "浏览淘车页面"
     *
     * @param source
     */
    public void trackBrowseTaocheCenter(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "浏览淘车页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "应急电话"
     */
    public void trackViewEmergencyPhone() {
        // This is also unguarded and sends no properties. The event name reported is 查看应急电话页, not
        // the shorter title in the Javadoc.
        ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "查看应急电话页");
    }

    /**
     * "查看限迁查询页"
     *
     * @param source
     */
    public void trackViewLimitQuery(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "查看限迁查询页", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * "订阅详情"
     *
     * @param area
     * @param brands
     * @param level
     * @param price
     * @param mileage
     * @param vehAge
     * @param color
     * @param origin
     * @param platform
     * @param type
     * @param gearbox
     * @param fuelTp
     * @param engine
     * @param exQuantity
     * @param emissionStd
     * @param seatNum
     * @param beautyParam
     * @param country
     */
    public void trackSubscribeDetail(
            String area,        //地区
            String brands,      //品牌
            String level,       //车辆级别
            String price,       //价格
            String mileage,     //里程
            String vehAge,      //年限
            String color,       //颜色
            String origin,      //产地
            String platform,    //来源平台
            String type,        //车源类型
            String gearbox,     //变速箱
            String fuelTp,      //燃油类型
            String engine,      //发动机
            String exQuantity,  //排量
            String emissionStd, //排放标准
            String seatNum,     //座位数
            String beautyParam, //亮点配置
            String country      //国别
    ) {
        // There are eighteen properties, one per argument, each under the key named in its
        // parameter's trailing comment. A null argument leaves its key out, so a subscription with
        // few filters produces a short event.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("地区", area);
            eventProperties.put("品牌", brands);
            eventProperties.put("车辆级别", level);
            eventProperties.put("价格", price);
            eventProperties.put("里程", mileage);
            eventProperties.put("年限", vehAge);
            eventProperties.put("颜色", color);
            eventProperties.put("产地", origin);
            eventProperties.put("来源平台", platform);
            eventProperties.put("车源类型", type);
            eventProperties.put("变速箱", gearbox);
            eventProperties.put("燃油类型", fuelTp);
            eventProperties.put("发动机", engine);
            eventProperties.put("排量", exQuantity);
            eventProperties.put("排放标准", emissionStd);
            eventProperties.put("座位数", seatNum);
            eventProperties.put("亮点配置", beautyParam);
            eventProperties.put("国别", country);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "订阅详情", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 专题-车源点击详情
     *
     * @param brand
     * @param series
     */
    public void trackTopicCarClick(String brand, String series) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Same brand and series keys as the comparison events, under the topic-click event
            // name.
            eventProperties.put("品牌", brand);
            eventProperties.put("车系", series);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "专题-车源点击详情", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入精准定价页面
     *
     * @param entry
     */
    public void trackEnterAccurateAssess(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The entry argument is recorded under 来源, like most single-source methods here.
            eventProperties.put("来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入精准定价页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 支付精准定价
     * 支付方式
     *
     * @param payType
     */
    public void trackPayAccuratePrice(String payType) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The pay type is the only property, and it uses the same 支付方式 key as the maintenance
            // and car-history payment events further down.
            eventProperties.put("支付方式", payType);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "支付精准定价", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 查看定价报告
     *
     * @param entryPage
     */
    public void trackViewAccurateReport(String entryPage) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The key is 来源 even though the parameter is named entryPage.
            eventProperties.put("来源", entryPage);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "查看定价报告", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 查看下载专业版
     *
     * @param entryPage
     */
    public void trackViewDownloadPro(String entryPage) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", entryPage);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "查看下载专业版", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 卖车后进入淘车页
     *
     * @param status
     */
    public void trackAfterSellEnterTaocheSite(String status) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The status argument is recorded under 来源, not under a status key.
            eventProperties.put("来源", status);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "卖车后进入淘车页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 估值报告-选择车身颜色
     *
     * @param status
     */
    public void trackAssessSelectBodyColor(String status) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This shares the 颜色 key with trackAssessChangeBodyColor, so a first choice and a
            // later change of body color differ only by event name.
            eventProperties.put("颜色", status);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值报告选择车身颜色", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 估值报告-更改车身颜色
     *
     * @param status
     */
    public void trackAssessChangeBodyColor(String status) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("颜色", status);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值报告更改车身颜色", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * 用户搜索记录
     *
     * @param searchRecord
     */
    public void trackUserSearchRecord(String searchRecord) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The search text is sent as given; the method does not trim it or limit its length.
            eventProperties.put("搜索记录", searchRecord);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "用户搜索记录", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 用户估值记录，以 brand 为键、series 为值
     *
     * @param brand
     * @param series
     */
    public void trackUserAssessRecord(String brand, String series) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The brand itself is the key and the series is its value: brand "A" with series "B"
            // sends {"A":"B"}. A null brand makes put throw and drops the event, while a null
            // series leaves the object empty and the event is still sent.
            eventProperties.put(brand, series);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "用户估值记录", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 用户订阅记录，以 levCode 为键、brands 为值
     *
     * @param levCode
     * @param brands
     */
    public void trackUserSubscribeRecord(String levCode, String brands) {
        try {
            JSONObject eventProperties = new JSONObject();
            // As in trackUserAssessRecord, the key comes from the data: levCode names the property
            // and brands is its value, so each distinct levCode becomes its own property name in
            // the recorded events.
            eventProperties.put(levCode, brands);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "用户订阅记录", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入车史定价查询页
     *
     * @param entry
     */
    public void trackEnterCarHistoryPriceQuery(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This sends the same event name and key as trackEnterCarHistoryPriceQueryPage, so
            // events from the two methods cannot be told apart once recorded.
            eventProperties.put("来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入车史定价查询页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 车史点击开始定价
     * 操作
     *
     * @param entry
     */
    public void trackCarHistoryStartAssess(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The argument goes under 操作, which makes this the only method in this file to use
            // that key.
            eventProperties.put("操作", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "车史点击开始定价", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 点击热门平台
     *
     * @param entry
     */
    public void trackClickHotPlatform(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The tapped platform is recorded under 点击.
            eventProperties.put("点击", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "点击热门平台", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 估值报告截屏
     * 来源
     *
     * @param entry
     */
    public void trackAssessReportScreenshot(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Each screenshot is one event, and its source goes under 来源.
            eventProperties.put("来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "估值报告截屏", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 报告页切换tab
     * 来源
     *
     * @param entry
     */
    public void trackReportTabSwitch(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The key is 来源 even though the event is about a tab switch, so the caller's argument
            // is what names the tab.
            eventProperties.put("来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "报告页切换tab", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 发布卖车
     * 来源
     *
     * @param entry
     */
    public void trackPublishCar(String entry) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The 来源 key holds the entry that led to publishing.
            eventProperties.put("来源", entry);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "发布卖车", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * Maps a raw entry code to its display label, and returns null for any code not listed: "push"
     * gives 系统通知栏 and "banner" gives null. Matching is exact and case-sensitive. A null valueFrom
     * throws NullPointerException at the switch, and nothing in this method catches it.
     */
    @Nullable
    public static String toEntryLabel(String valueFrom) {
        String entryLabel;
        switch (valueFrom) {
            case "home":
                entryLabel = "首页跳板入口";
                break;
            case "tab":
                entryLabel = "底部卖车tab";
                break;
            case "home_test":
                entryLabel = "首页跳板入口-测试版";
                break;
            case "sellCar":
                entryLabel = "卖车页";
                break;
            case "sellAssess":
                entryLabel = "爱车估值报告页";
                break;
            case "useCar":
                entryLabel = "用车页";
                break;
            case "push":
                entryLabel = "系统通知栏";
                break;
            case "message":
                entryLabel = "车300小秘书";
                break;
            case "carHistory":
                entryLabel = "车史定价报告页";
                break;
            case "accurate":
                entryLabel = "精准定价报告页";
                break;
            case "carFragment":
                entryLabel = "淘车页卖车宣传图";
                break;
            case "PhotoAssessResultActivity":
                entryLabel = "拍照查车价报告页";
                break;
            // Returning from the default branch means entryLabel is never read unassigned; every
            // other case assigns it before its break.
            default:
                return null;
        }

        return entryLabel;
    }

    /**
     * Only two of the codes toEntryLabel knows, "push" and "message", have an event name here. All
     * others, including "home", give null, so callers must handle null. A null valueFrom throws at
     * the switch, as in toEntryLabel.
     */
    @Nullable
    public static String toEntryEventName(String valueFrom) {
        String entryEventName;
        switch (valueFrom) {
            case "push":
                entryEventName = "notification_bar_sell_car";
                break;
            case "message":
                entryEventName = "junior_secretary_sell_car";
                break;
            default:
                return null;
        }
        return entryEventName;
    }

    /**
     * "进入维修保养查询页"
     *
     * @param source
     */
    public void trackEnterMaintenanceQuery(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The maintenance-query entry source is recorded under 来源; the later recordSubmit
            // event for the same query carries no properties.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入维修保养查询页", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * "来源平台展开全部"
     *
     * @param source
     */
    public void trackPlatformExpandAll(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Each expand action is one event with its source.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "来源平台展开全部", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入贷款计算器"
     *
     * @param source
     */
    public void trackEnterLoanCalculator(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The source of entering the loan calculator is the only property.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入贷款计算器", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "高级筛选选择来源平台"
     *
     * @param source
     */
    public void trackPlatformFilterSelect(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This method uses the key 名称, so the value recorded is the name of the chosen
            // platform rather than a source.
            eventProperties.put("名称", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "高级筛选选择来源平台", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "进入消息中心"
     *
     * @param source
     */
    public void trackEnterMessageCenter(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The message-center entry source goes under 来源.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入消息中心", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * "点击帮买服务"
     *
     * @param source
     */
    public void trackClickBuyService(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The source of the click goes under 来源, while trackBuyServiceEntry records entry into
            // the service under 进入来源 with car details.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "点击帮买服务", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * "进入商家店铺页"
     *
     * @param source
     */
    public void trackEnterDealerShop(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This reports entry into a dealer shop with its source. Entry into car detail from a
            // shop is recorded separately by trackCarDetailView with FROM_DEALER_SHOP.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入商家店铺页", eventProperties);
        } catch (Exception ignored) {

        }
    }


    /**
     * "进入底价新车"
     *
     * @param source
     */
    public void trackEnterLowPriceNewCar(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // There is one 来源 property under 进入底价新车, an event name different from
            // trackEnterNewCarBottomPrice.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入底价新车", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "优惠券分享"
     *
     * @param source
     */
    public void trackCouponShare(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The share source is recorded, not the share outcome.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "优惠券分享", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * "使用优惠券"
     *
     * @param type
     */
    public void trackUseCoupon(String type) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The coupon type is recorded under 类别.
            eventProperties.put("类别", type);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "使用优惠券", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 上报埋点事件
     *
     * @param eventName
     * @param key
     * @param value
     */
    public static void reportKeyValueEvent(String eventName,String key, String value) {
        // Only JSONException is caught, which covers put rejecting the key. Exceptions from
        // reportEvent are not JSONException and reach the caller. A null value leaves the
        // properties empty, and the event is still sent.
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put(key, value);
            reportEvent(eventName,eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件
     *
     * @param eventName
     * @param eventProperties
     */
    public static void reportEvent(String eventName, JSONObject eventProperties) {
        // Nothing here is caught. Any exception from getting the app context or from the ZhugeSDK call
        // propagates to the caller, so the static helpers are unguarded except for their own
        // JSONException catch.
        ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), eventName, eventProperties);
    }

    /**
     * 进入车史定价查询页
     *
     * @param source
     */
    public void trackEnterCarHistoryPriceQueryPage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This is the same event name and 来源 key as trackEnterCarHistoryPriceQuery.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入车史定价查询页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 车辆对比查看不同
     *
     * @param source
     */
    public void trackCarCompareView(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The comparison source is the only property.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "车辆对比查看不同", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入我的收藏页面
     *
     * @param source
     */
    public void trackEnterFavoritePage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The same 来源 key is used for entering favorites, subscriptions, coupons and the 我的
            // page, each under its own event name.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入我的收藏页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入订阅页面
     *
     * @param source
     */
    public void trackEnterSubscribePage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入订阅页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入我的优惠券
     *
     * @param source
     */
    public void trackEnterCouponPage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入我的优惠券", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入订单页
     *
     * @param source
     */
    public void trackEnterOrderPage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // This method uses the key 分类 rather than 来源, and its event name 进入我的订单页 includes 我的.
            eventProperties.put("分类", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入我的订单页", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 进入"我的"页面
     *
     * @param source
     */
    public void trackEnterMyPage(String source) {
        try {
            JSONObject eventProperties = new JSONObject();
            // The event name is 进入我的页面, sent with the source of entry.
            eventProperties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), "进入我的页面", eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * 上报分享结果
     *
     * @param triggerFromPageResume 是否由页面重新展示触发
     * @param offsetMillis          触发返回时间差
     * @param resultCode            分享结果
     */
    public void trackShareResult(boolean triggerFromPageResume, long offsetMillis, int resultCode, SHARE_MEDIA shareChannel, String eventName) {
        // The object is created before the try, but only JSONException is caught, so an exception
        // from reportEvent propagates to the caller.
        JSONObject eventProperties = new JSONObject();
        try {
            // triggerFromPageResume picks one of two mode labels: true when the result was
            // inferred because the page showed again, false when it came from the WeChat callback.
            eventProperties.put("分享模式", triggerFromPageResume ? "页面重新展示触发" : "微信回调触发");
            String shareChannelStr = "未知";
            // == compares enum constants by identity, so a null shareChannel, or any channel
            // besides WEIXIN and WEIXIN_CIRCLE, is reported as 未知.
            if (SHARE_MEDIA.WEIXIN == shareChannel) {
                shareChannelStr = "微信好友";
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE == shareChannel) {
                shareChannelStr = "微信朋友圈";
            }
            eventProperties.put("分享渠道", shareChannelStr);
            // offsetMillis goes in as a long, so this property is numeric, unlike the string
            // values used elsewhere in this class.
            eventProperties.put("触发返回时间差", offsetMillis);

            // This initial label serves both SHARE_RESULT_UNKNOWN, whose case only breaks, and any
            // unlisted code. For example, resultCode 1 gives 分享成功, 2 gives 分享失败, and 3 or 7 keep
            // this label.
            String shareResultStr = "延迟判断失败";
            switch (resultCode) {
                case SHARE_RESULT_SUCCESS:
                    shareResultStr = "分享成功";
                    break;
                case SHARE_RESULT_FAILURE:
                    shareResultStr = "分享失败";
                    break;
                case SHARE_RESULT_UNKNOWN:
                    break;
                default:
            }
            eventProperties.put("分享状态", shareResultStr);
            // The event name comes from the caller, so the same four-property payload can be
            // reported under different events.
            reportEvent(eventName, eventProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records an event with property pairs given as key, value, key, value ...; a failure drops
     * the event, as in the methods above.
     */
    private void trackWith(String eventName, String... keyValues) {
        try {
            JSONObject eventProperties = new JSONObject();
            // Reads the arguments two at a time and stops when fewer than two remain. For
            // ("a","1","b") it puts a=1; then, with i=2, 3 < 3 is false, so the unpaired "b" is
            // dropped. With no arguments the loop never runs and an empty object is sent.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // A null key makes put throw, which the catch turns into a dropped event; a null
                // value only leaves its key out. A repeated key keeps the later value.
                eventProperties.put(keyValues[i], keyValues[i + 1]);
            }
            ZhugeSDK.getInstance().track(Car300App.getApp().getApplicationContext(), eventName, eventProperties);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends eventName with an empty property object through the guarded path, unlike
     * trackRepairQueryClick, which calls the SDK overload without properties and is unguarded.
     */
    public void track(String eventName) {
        trackWith(eventName);
    }

    /**
     * Each of these one-line methods passes a fixed event name followed by key, value pairs, so
     * adding a property means appending another key and value to the same call.
     */
    public void trackClick(String source) {
        trackWith("点击入口", "来源", source);
    }

    public void trackResult(String result) {
        trackWith("领取大礼包", "结果", result);
    }

    public void trackMaintenancePayClick(String payType) {
        // The three maintenance payment events share the 支付方式 key, so a click, an abandon and a
        // failure differ only by event name.
        trackWith("维保查询点击支付", "支付方式", payType);
    }

    public void trackMaintenancePayAbandon(String payType) {
        trackWith("维保查询放弃支付", "支付方式", payType);
    }

    public void trackMaintenancePayFail(String payType) {
        trackWith("维保查询支付失败", "支付方式", payType);
    }

    public void trackCarHistoryPayClick(String payType) {
        // The three car-history payment events use the same 支付方式 key as the maintenance ones, with
        // their own event names.
        trackWith("车史定价点击支付", "支付方式", payType);
    }

    public void trackCarHistoryPayAbandon(String payType) {
        trackWith("车史定价放弃支付", "支付方式", payType);
    }

    public void trackCarHistoryPayFail(String payType) {
        trackWith("车史定价支付失败", "支付方式", payType);
    }

    public void trackToolClick(String tool) {
        // The tapped tool goes under 工具.
        trackWith("点击工具服务", "工具", tool);
    }

    public void trackEncyclopediaSource(String source) {
        trackWith("进入汽车百科", "来源", source);
    }

    public void trackSeries(String series) {
        trackWith("查看车源车系", "车系", series);
    }

    public void trackCarSeries(String source, String series) {
        // Two pairs, so the event carries both 来源 and 车系, while trackSeries sends only 车系 under a
        // different event name.
        trackWith("选择车系", "来源", source, "车系", series);
    }

    public void trackBrandFilter(String brandSeries) {
        // Brand and series arrive as one combined string and are recorded under the single key
        // 品牌车系.
        trackWith("商家页品牌筛选", "品牌车系", brandSeries);
    }

    public void trackSellSuccessPage(String source) {
        trackWith("进入卖车成功页", "来源", source);
    }

    public void trackPromotionClick(String source) {
        trackWith("点击推广商家", "来源", source);
    }

    public void trackLogin(String source) {
        trackWith("进入登录", "来源", source);
    }

    public void recordClick(String title, String id) {
        // The topic title and its id are sent together, so two topics with the same title are
        // still told apart by 专题ID.
        trackWith("点击专题", "专题", title, "专题ID", id);
    }

    public void recordEntry(String city, String brand, String series, String model) {
        // Four pairs: city, brand, series and model.
        trackWith("进入新车询底价", "城市", city, "品牌", brand, "车系", series, "车型", model);
    }

    public void recordSubmitResult(String city, String brand, String series, String model, String buyCity, String result) {
        // Six pairs: the four from recordEntry under the same keys, plus 购车城市 and 结果, so an entry
        // and its submission carry matching city, brand, series and model keys.
        trackWith("提交新车询底价", "城市", city, "品牌", brand, "车系", series, "车型", model, "购车城市", buyCity, "结果", result);
    }

    public void recordSubmit() {
        // Sends 提交维保查询 with no properties; a failure is dropped inside trackWith.
        trackWith("提交维保查询");
    }

    /**
     * The Umeng event id of an entry: "entry_" and the entry name.
     */
    public static String toUmengEventId(String valueFrom) {
        // Plain concatenation: "push" gives "entry_push", and a null valueFrom gives "entry_null"
        // rather than throwing.
        return "entry_" + valueFrom;
    }
}
