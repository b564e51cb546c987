/*
 * Registers the app's routes with RouteManager and decides how each kind of URL is opened.
 * isRouteUrl accepts http and web-scheme URLs outright and asks RouteManager about everything
 * else. registerRoutes builds one RouteManager builder under the native prefix. Its listener sends
 * web and http URLs to SimpleWebViewActivity in tryRoute and hands leftovers to the system or
 * CommonUtils.openLink in afterRoute. Each path name maps to a BaseRoute, which either starts an
 * activity or switches a NaviActivity fragment. Several routes set static flags on fragments or
 * post sticky EventBus events before the screen changes, so that state is already in place when
 * the screen reads it.
 */
package com.ralrevel.toc.nav

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.privetor.activity.FilterCarListActivity
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewBookCarActivity
import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.SelectResultActivity
import com.privetor.activity.SellCarActivity
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.AssessFragment
import com.privetor.fragment.NewCarFragment
import com.privetor.util.AnalyticsTracker
import com.privetor.util.CommonUtils
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity
import com.ralrevel.toc.module.assess.photograph.PhotoAssessActivity
import com.ralrevel.toc.module.car.new_car.CarColorSelectorActivity
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.module.carinfo.CarInfoActivity
import com.ralrevel.toc.module.carloan.CarLoanActivity
import com.ralrevel.toc.module.compQuery.CompQueryActivity
import com.ralrevel.toc.module.executor.ExecutorActivity
import com.ralrevel.toc.module.find.CarFriendFragment
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.module.integral.PointShopActivity
import com.ralrevel.toc.module.invite.InviteFriendActivity
import com.ralrevel.toc.module.keepValue.KeepValueActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.mortgage.MortgageStateActivity
import com.ralrevel.toc.module.myCar.MyCarModule
import com.ralrevel.toc.module.myCar.openFindFragment
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity
import com.ralrevel.toc.module.onePiece.OnePieceActivity
import com.ralrevel.toc.module.topic.TopicListActivity
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.traffic.TrafficControlNetworkActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.vin.VinDiscernActivity
import com.ralrevel.toc.module.vin.VinSelectModelActivity
import com.ralrevel.toc.module.vin.correct_vin.ManualCheckUpActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.text.MessageFormat

/**
 * Router module.
 * Native scheme paths open native activities,
 * web scheme and http URLs open a web view, optionally with login params.
 */
object Router {
    /**
     * Passed to withPrefix, so the names registered below, such as "sale_car", are relative to
     * this prefix. toNativeUrl builds full URLs from it.
     */
    const val nativeScheme = "che300://open/native/"
    /**
     * URLs with this prefix skip the native route table. tryRoute opens them in
     * SimpleWebViewActivity, the same way it opens http URLs.
     */
    const val webvScheme = "che300://open/webv/"
    /**
     * Bundle boolean, false when absent. If true, tryRoute appends the tel and device_id query
     * parameters, and afterRoute passes the flag on to CommonUtils.openLink.
     */
    const val needLoginKey = "need_login"
    /**
     * Read only in afterRoute, where a missing value becomes an empty string.
     */
    const val oldTitleKey = "old_title"
    const val lastLoginStateKey = "last_login_state"

    /**
     * A null URL gives false. Any string starting with "http", which covers https, or with
     * webvScheme gives true without consulting RouteManager. Only other strings, such as
     * native-scheme paths, go to RouteManager.matches.
     */
    @JvmStatic
    fun isRouteUrl(url: String?): Boolean {
        if (url == null) return false
        if (url.startsWith("http")) return true
        if (url.startsWith(webvScheme)) return true
        return RouteManager.matches(url)
    }

    fun toNativeUrl(url: String): String = "$nativeScheme$url"

    /**
     * Every add call below feeds one chain of builders. Some chains are stored in locals
     * (registered, registered2) and extended later with further add calls whose results are
     * discarded.
     */
    fun registerRoutes() {
        val builder = RouteManager.create()
            .withPrefix(nativeScheme)
            .withListener(object : RouteListener {
                // Consumes only web-scheme and http URLs, returning true once the web view has
                // been started. It returns false for every other URL, so those are not handled
                // here.
                override fun tryRoute(context: Context, url: String, bundle: Bundle): Boolean {
                    if (url.startsWith(webvScheme) || url.startsWith("http")) {
                        var finalUrl = url
                        if (bundle.getBoolean(needLoginKey, false)) {
                            finalUrl += if (finalUrl.contains("?")) "&" else "?"
                            // The username and the value from getAppInfoByType are inserted into
                            // the query string exactly as returned.
                            finalUrl += MessageFormat.format(
                                "tel={0}&device_id={1}",
                                UserInfoHelper.getUsername(),
                                CommonUtils.getAppInfoByType(2, context)
                            )
                        }
                        val intent = Intent(context, SimpleWebViewActivity::class.java)
                        // The bundle is copied first, so the computed "url" extra replaces any
                        // "url" entry the caller's bundle carried.
                        intent.putExtras(bundle)
                        intent.putExtra("url", finalUrl)
                        // Starting an activity from a non-Activity context, such as an application
                        // context, needs FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
                        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        return true
                    }
                    return false
                }

                override fun afterRoute(context: Context, url: String, bundle: Bundle) {
                    if (!url.startsWith("che300://open")) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // Assigning flags replaces any existing flags with just NEW_TASK.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    val needLogin = bundle.getBoolean(needLoginKey)
                    // The elvis keeps oldTitle non-null even when the key is present with a null
                    // value.
                    val oldTitle = bundle.getString(oldTitleKey, "") ?: ""
                    CommonUtils.openLink(url, context, oldTitle, needLogin)
                }
            })

        // Plain route built from an activity class and a description, with no custom handle.
        builder.add("insurance_query", BaseRoute(AccidentActivity::class.java, "保险查询"))

        // Returns true on every path. It either switches the fragment inside an existing
        // NaviActivity or launches NaviActivity with the fragment extras.
        builder.add("accurate_assess_price", object : BaseRoute("精准定价") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                // Posted sticky, so a subscriber that registers after this call still receives the
                // event.
                if (bundle.getBoolean("fromH5")) {
                    EventBus.getDefault().postSticky(EventHolder.EventType.REPORT_TO_ASSESS)
                }
                // Rebuilds a VIN model selection from the bundle and posts it sticky. Missing int
                // keys read as 0, so an absent year becomes the string "0".
                if (bundle.getInt("fromVinResult", 0) == 1) {
                    val m = VinRecognizeInfo.ModelListInfo()
                    m.setBrandId(bundle.getInt("brand_id"))
                    m.setSeriesId(bundle.getInt("series_id"))
                    m.setModelId(bundle.getInt("model_id"))
                    m.setModelName(bundle.getString("model_name"))
                    m.setMinRegYear(bundle.getInt("min_reg_year").toString())
                    m.setMaxRegYear(bundle.getInt("max_reg_year").toString())
                    m.setMinMakeYear(bundle.getInt("min_make_year").toString())
                    m.setMaxMakeYear(bundle.getInt("max_make_year").toString())
                    EventBus.getDefault().postSticky(m)
                }
                // The static flag is set before the fragment switch or activity launch, so it is
                // already true whenever the assess screen next reads it.
                AssessFragment.switchToAccurateOnResume = true
                if (context is NaviActivity) {
                    context.switchFragment("QuickAssessFragment")
                } else {
                    val naviIntent = Intent(context, NaviActivity::class.java)
                    // CLEAR_TOP removes any activities above an existing NaviActivity in the task
                    // instead of stacking another copy on top.
                    naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Both "showFragment" and "fragment" carry the same fragment name. Every
                    // NaviActivity route in this file sets the pair together.
                    naviIntent.putExtra("showFragment", "QuickAssessFragment")
                    naviIntent.putExtra("fragment", "QuickAssessFragment")
                    context.startActivity(naviIntent)
                }
                return true
            }
        })

        // Resets the find page to 1 and raises the pending video-sell flag before showing
        // FindFragment, either in place or through a new NaviActivity.
        builder.add("sell_car_video", object : BaseRoute("视频卖车") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                FindFragment.currentPage = 1
                CarFriendFragment.pendingVideoSellCar = true
                if (context is NaviActivity) {
                    context.switchFragment("FindFragment")
                } else {
                    val naviIntent = Intent(context, NaviActivity::class.java)
                    naviIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    naviIntent.putExtra("showFragment", "FindFragment")
                    naviIntent.putExtra("fragment", "FindFragment")
                    context.startActivity(naviIntent)
                }
                return true
            }
        })

        // Sets the new-car tab flag and writes the fragment extras into the bundle, then returns
        // false. Unlike app_home and free_eval, it does not call super.handle.
        builder.add("yichengshoufu", object : BaseRoute(NaviActivity::class.java, "新车") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                NewCarFragment.showNewCarTab = true
                bundle.putString("showFragment", "CarFragment")
                bundle.putString("fragment", "CarFragment")
                return false
            }
        })

        // Prefers the saved "FilterSearchMap" and falls back to "NewCarSearchMap" when it is
        // empty. After launching, it saves an empty FilterSearchMap, so the next call without
        // fresh filters uses the new-car map.
        builder.add("subscribe", object : BaseRoute("订阅") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                AnalyticsTracker.reportKeyValueEvent("进入订阅编辑页面", "来源", "买车列表页宣传图")
                var map: Map<String, String> = DataLoader.getInstance(context).loadMap("FilterSearchMap")
                if (map.isEmpty()) {
                    map = DataLoader.getInstance(context).loadMap("NewCarSearchMap")
                }
                val intent = Intent(context, NewBookCarActivity::class.java)
                intent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION)
                intent.putExtra("intoBookFlag", "carInto")
                // The cast selects the Serializable putExtra overload. It succeeds only if the map
                // returned by loadMap is Serializable at runtime.
                intent.putExtra("carMap", map as Serializable)
                context.startActivity(intent)
                DataLoader.getInstance(context).saveMap("FilterSearchMap", emptyMap())
                return true
            }
        })

        // Plain activity routes. Each name gets its own BaseRoute instance.
        builder.add("buyer_mta_query", BaseRoute(MaintenanceQueryActivity::class.java, "维保查询"))
        builder.add("comp_vehicle_query", BaseRoute(CompQueryActivity::class.java, "综合车况查询"))
        builder.add("accident_car", BaseRoute(AccidentVehicleActivity::class.java, "事故车查询"))
        builder.add("pledge_status", BaseRoute(MortgageStateActivity::class.java, "抵押状态核验查询"))
        builder.add("query_info", BaseRoute(CarInfoActivity::class.java, "车辆信息核验"))
        builder.add("newCarDetail", BaseRoute(NewCarSaleDetailActivity::class.java, "特价新车详情页"))
        builder.add("lowest_price_new_car", BaseRoute(NewCarListActivity::class.java, "特价新车列表页"))
        builder.add("lottery", BaseRoute(OnePieceActivity::class.java, "夺宝"))
        builder.add("invite_friend", BaseRoute(InviteFriendActivity::class.java, "邀请好友"))
        builder.add("vin_identify", BaseRoute(VinDiscernActivity::class.java, "车型识别"))
        builder.add("car_video_play", BaseRoute(VideoActivity::class.java, "小视频"))
        builder.add("manual_check", BaseRoute(ManualCheckUpActivity::class.java, "人工校验"))

        // One route instance is shared by both names registered through the array overload.
        val photoAssessRoute = BaseRoute(PhotoAssessActivity::class.java, "拍照估值")
        // The builder returned after adding the two photo names and car_filter_cheap is handed to
        // addRoute, which registers "car_filter" with its override and returns the builder kept as
        // registered.
        val registered = addRoute(builder.add(arrayOf("carclassify", "identify_car_by_photo"), photoAssessRoute)
            .add("car_filter_cheap", object : BaseRoute(NaviActivity::class.java, "首页超值便宜入口") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    // The same HashMap is saved twice. It is cleared in between, so "carSortKey"
                    // receives only vprSort and not the price entry.
                    var map = HashMap<String, String>()
                    map.put("price", "0-10")
                    DataLoader.getInstance(context).saveMap("home_select_car", map)
                    map.clear()
                    map.put("vprSort", "desc")
                    DataLoader.getInstance(context).saveMap("carSortKey", map)
                    NewCarFragment.showNewCarTab = false
                    NewCarFragment.showUsedCarTab = true
                    // Inside NaviActivity it switches to CarFragment and posts a non-sticky
                    // refresh event. Otherwise it fills the bundle and returns false.
                    return if (context is NaviActivity) {
                        context.switchFragment("CarFragment")
                        EventBus.getDefault().post(EventHolder.EventType.REFRESH_CAR_LIST)
                        true
                    } else {
                        bundle.putString("showFragment", "CarFragment")
                        bundle.putString("fragment", "CarFragment")
                        false
                    }
                }
            }),
            "car_filter", "首页-二手车", NaviActivity::class.java
        ) { spec ->
            spec.overrideWith { context, bundle ->
                NewCarFragment.showNewCarTab = false
                NewCarFragment.showUsedCarTab = true
                // Same tab switch as car_filter_cheap, but it saves no price or sort maps and
                // posts no refresh event.
                if (context is NaviActivity) {
                    context.switchFragment("CarFragment")
                    true
                } else {
                    bundle.putString("showFragment", "CarFragment")
                    bundle.putString("fragment", "CarFragment")
                    false
                }
            }
        }.add("illege_query", MyCarModule()).add("discover_service", object : BaseRoute("发现tab-服务tab") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                context.openFindFragment()
                return true
            }
        }).add("sell_my_car", BaseRoute(SellCarActivity::class.java, "卖车页-单独act"))

        // Only switches fragments when the context is a NaviActivity. Otherwise it returns false
        // without writing any fragment extras to the bundle.
        registered.add("sale_car", object : BaseRoute(SellCarActivity::class.java, "卖车页-tab") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                if (context is NaviActivity) {
                    context.switchFragment("SellCarFragmentA")
                    return true
                }
                return false
            }
        })

        // Puts the title into the bundle, then lets BaseRoute.handle continue with the modified
        // bundle.
        registered.add("4s_price", object : BaseRoute(NewCarPriceActivity::class.java, "4s店报价") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                bundle.putString("title", "选择新车")
                return super.handle(context, bundle)
            }
        })

        // currentPage is reset to 1 on both paths. Outside NaviActivity the bundle gets the
        // FindFragment extras and the method returns false.
        registered.add("car_fans_circle", object : BaseRoute(NaviActivity::class.java, "车友圈") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                FindFragment.currentPage = 1
                if (context is NaviActivity) {
                    context.switchFragment("FindFragment")
                    return true
                }
                bundle.putString("showFragment", "FindFragment")
                bundle.putString("fragment", "FindFragment")
                return false
            }
        })

        registered.add("car_search_result", BaseRoute(FilterCarListActivity::class.java, "车源列表页"))
        registered.add("query_residual_rate", BaseRoute(KeepValueActivity::class.java, "保值率查询页"))

        // Like photoAssessRoute, a single instance is registered under both detail names.
        val carDetailRoute = BaseRoute(CarDetailActivity::class.java, "车源详情页")
        val registered2 = registered.add(arrayOf("car_detail", "car_list_detail"), carDetailRoute)
            .add("traffic_service_points", BaseRoute(TrafficControlNetworkActivity::class.java, "交管服务网点页"))
            .add("city_selector", CityPickerRoute())
            .add("vehicle_model_selector", CarSelectorRoute())

        // Adds the HomeFragment extras, then delegates to BaseRoute.handle with the NaviActivity
        // class.
        registered2.add("app_home", object : BaseRoute(NaviActivity::class.java, "到首页") {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                bundle.putString("showFragment", "HomeFragment")
                bundle.putString("fragment", "HomeFragment")
                return super.handle(context, bundle)
            }
        })

        // Both coupon names share this instance.
        val couponRoute = BaseRoute(MyCouponActivity::class.java, "个人中心-我的优惠券")
        registered2.add(arrayOf("coupon_list", "discount_coupon"), couponRoute)
            .add("free_eval", object : BaseRoute(NaviActivity::class.java, "到首页免费估值") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    bundle.putString("showFragment", "QuickAssessFragment")
                    bundle.putString("fragment", "QuickAssessFragment")
                    return super.handle(context, bundle)
                }
            })
            .add("edit_user_info", EditUserInfoRoute())
            .add("topic_detail", object : BaseRoute(TopicDetailActivity::class.java, "话题详情") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    // Copies "topic_uuid" into "uuid". If "topic_uuid" is absent, "uuid" is set to
                    // null.
                    bundle.putString("uuid", bundle.getString("topic_uuid"))
                    return super.handle(context, bundle)
                }
            })
            .add("credit_store", BaseRoute(PointShopActivity::class.java, "积分商城"))
            .add("executor", BaseRoute(ExecutorActivity::class.java, "失信被执行人"))
            .add("common_router", GenericRoute())
            .add("car_owner_loan", BaseRoute(CarLoanActivity::class.java, "车主贷款"))
            .add("invite_friends", BaseRoute(InviteFriendActivity::class.java, "邀请好友"))
            .add("guess_car", object : BaseRoute(TopicListActivity::class.java, "有奖猜车") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    // getInt returns 0 when the key is missing or not an Int, giving "0". The
                    // String written here replaces the Int under the same key.
                    bundle.putString("topic_column_id", bundle.getInt("topic_column_id").toString())
                    return super.handle(context, bundle)
                }
            })
            .add("video_list", object : BaseRoute(TopicListActivity::class.java, "小视频列表") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    bundle.putString("topic_column_id", bundle.getInt("topic_column_id").toString())
                    bundle.putBoolean("video", true)
                    return super.handle(context, bundle)
                }
            })
            .add("model_config", object : BaseRoute(VinSelectModelActivity::class.java, "根据配置选车型") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    // Copies "orderId" into the "order_id" key.
                    bundle.putString("order_id", bundle.getString("orderId"))
                    // "matchModelIds" may arrive as an Int or a String. getInt returns the default
                    // -1 for a String value, so the String is used: "12,15" stays "12,15". An Int
                    // 12 becomes "12". An Int that is actually -1 falls to getString, which
                    // returns null.
                    val modelId = bundle.getInt("matchModelIds", -1)
                    if (modelId == -1) {
                        bundle.putString("models", bundle.getString("matchModelIds"))
                    } else {
                        bundle.putString("models", modelId.toString())
                    }
                    return super.handle(context, bundle)
                }
            })
            .add("new_car_color_selector", BaseRoute(CarColorSelectorActivity::class.java, "新车H5颜色选择器路由"))
            .add("select_car_result", object : BaseRoute(SelectResultActivity::class.java, "选车结果页") {
                override fun handle(context: Context, bundle: Bundle): Boolean {
                    // Builds the map of ds, city and prov that SelectResultActivity receives as
                    // the serializable "map" extra. A missing ds reads as 0.
                    val map = HashMap<String, String>()
                    map.put("ds", bundle.getInt("ds").toString())
                    // The stored home city name is used, with a built-in city name as the default
                    // when nothing is stored.
                    val cityName = DataLoader.getInstance(context)
                        .load(context, "HomeLeftTopCityName", "南京")
                    var info = Data.getCityAndProvId(cityName)
                    // If the lookup gives "0" for either id, the lookup is redone with the same
                    // built-in default city.
                    if ("0" == info!!.attach || "0" == info.main) {
                        info = Data.getCityAndProvId("南京")
                    }
                    map.put("city", info!!.attach)
                    map.put("prov", info.main)
                    bundle.putSerializable("map", map)
                    return super.handle(context, bundle)
                }
            })
    }

    /**
     * Holds what addRoute registers: the path name, the description, a nullable activity class,
     * and an optional override that the configurator may set.
     */
    class RouteSpec(val url: String, val description: String, val activityClass: Class<out Activity>?) {
        var overrideHandler: ((Context, Bundle) -> Boolean)? = null

        /**
         * Passing null removes the override, so the route falls back to BaseRoute.handle.
         */
        fun overrideWith(handler: ((Context, Bundle) -> Boolean)?) {
            this.overrideHandler = handler
        }
    }

    /**
     * Builds a RouteSpec, lets the configurator adjust it, then registers a BaseRoute on the given
     * builder and returns the add result so callers can keep chaining.
     */
    fun addRoute(
        builder: RouteManager.RouteBuilder,
        url: String,
        description: String,
        activityClass: Class<out Activity>?,
        configurator: (RouteSpec) -> Unit
    ): RouteManager.RouteBuilder {
        val spec = RouteSpec(url, description, activityClass)
        configurator(spec)
        // The spec is captured rather than copied, so handle reads overrideHandler at call time,
        // not at registration.
        return builder.add(spec.url, object : BaseRoute(spec.activityClass, spec.description) {
            override fun handle(context: Context, bundle: Bundle): Boolean {
                // The override's boolean is returned as-is, and BaseRoute.handle is not called
                // when an override exists.
                if (spec.overrideHandler != null) {
                    return spec.overrideHandler!!.invoke(context, bundle)
                }
                return super.handle(context, bundle)
            }
        })
    }
}
