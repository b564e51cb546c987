/*
 * Shows a home-screen card for the user's car: an add-car prompt, or the car's plate with its
 * unprocessed violation count and valuation, plus a sell-car entry. The card stays hidden until
 * onHomeDataLoaded shows it. loadMyCar runs on onRefresh and on EventBus login or car-change
 * events, requests "home/my_car", and passes the result to renderMyCarInfo or showAddCarEntry;
 * each of these rebinds the card's click listener. loginPending carries state from the add-car
 * click through the login callback to the next response. EventBus registration is tied to the
 * view's lifetime: it starts in onViewCreated and ends in onDestroyView.
 */
package com.ralrevel.toc.module.home.v2.module

import android.graphics.Typeface
import com.privetor.net.HttpRequests
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.activity.webview.SimpleWebViewActivity
import com.privetor.component.DrawableTextView
import com.privetor.data.BaseModel
import com.privetor.data.CityInfo
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.JsonUtils
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.util.getJsonInt
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.colorOf
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.Router
import com.ralrevel.toc.tracking.Tracker
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 我的爱车
 */
class HomeMyCarFragment : BaseFragment(), HomeV2Callback {
    // set when the user was sent to log in from the add-car entry
    private var loginPending: Boolean = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_my_car, container, false)
    }

    /**
     * If the host activity is not a NaviActivity, the safe cast yields null, so only the tracking
     * event is sent.
     */
    override fun initViews() {
        // Stays hidden until onHomeDataLoaded, and stays hidden for good when appCheck is true.
        hide(view)
        requireView().findViewById<LinearLayout>(R.id.ll_sell_car).setOnClickListener {
            Tracker().put("来源", "首页爱车模块的入口").track("进入卖车页")
            (activity as? NaviActivity)?.switchFragment("SellCarFragmentA")
        }
    }

    override fun onRefresh() {
        loadMyCar()
    }

    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        // When appCheck is true the method returns before show, so the card is never revealed.
        if (homeInfo.appCheck) return
        show(view)
    }

    override fun onCitySelected(cityInfo: CityInfo) {}

    override fun onNoData() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard matters because onViewCreated runs again whenever the view is recreated, and
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * This runs on the main thread because every branch ends in view updates. LOGIN_OUT resets the
     * card to the prompt with no network call, MY_CAR_CHANGE and LOGIN_SUCCESSS trigger a reload,
     * and every other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun myCarChange(commonEvent: EventType) {
        if (commonEvent == EventType.LOGIN_OUT) {
            showAddCarEntry(false)
            return
        }
        if (commonEvent == EventType.MY_CAR_CHANGE || commonEvent == EventType.LOGIN_SUCCESSS) {
            loadMyCar()
        }
    }

    private fun loadMyCar() {
        // A logged-out user gets the prompt straight away, and no request is sent.
        if (!LoginManager.isLoggedIn()) {
            showAddCarEntry(false)
            return
        }
        HttpHelper.newRequest(this).path("home/my_car").setClient(HttpRequests.getClient()).request(object : HttpHelper.ResultCallback<JsonObject>() {
            override fun onSuccess(response: JsonObject?) {
                val baseModel = BaseModel(response?.toString())
                // The flag is read and cleared before the status check, so each response consumes
                // it exactly once, whatever the outcome.
                val jumpToAdd = loginPending
                loginPending = false
                if (!baseModel.status) {
                    showAddCarEntry(false)
                    return
                }
                val jsonObject = baseModel.data
                // There are three outcomes: valid JSON renders the car, a non-empty non-JSON
                // string shows the prompt and may auto-jump, and an empty value shows the prompt
                // without jumping.
                if (JsonUtils.isValidJson(jsonObject)) {
                    renderMyCarInfo(jsonObject)
                } else if (StringUtils.isNotEmpty(jsonObject)) {
                    showAddCarEntry(jumpToAdd)
                } else {
                    showAddCarEntry(false)
                }
            }

            override fun onFailed(message: String?) {
                // A failed request also consumes the flag, so a stale pending login cannot trigger
                // a jump on a later reload.
                loginPending = false
                showAddCarEntry(false)
            }
        })
    }

    private fun showAddCarEntry(autoJumpIfAuthResigned: Boolean) {
        // The jump happens only if the user is still logged in when the response arrives; the flag
        // is cleared again here.
        if (autoJumpIfAuthResigned && LoginManager.isLoggedIn()) {
            loginPending = false
            context?.let { RouteBuilder.from(it).open(Router.toNativeUrl("illege_query")) }
        }
        // This listener replaces any listener set by renderMyCarInfo. Logged-in users open the
        // query route; everyone else is sent to log in.
        requireView().findViewById<LinearLayout>(R.id.ll_my_car).setOnClickListener {
            Tracker().put("来源", "首页爱车").track("点击首页爱车入口")
            if (LoginManager.isLoggedIn()) {
                context?.let { RouteBuilder.from(it).open(Router.toNativeUrl("illege_query")) }
                return@setOnClickListener
            }
            // The flag is set only by this login callback and consumed by the next reload.
            LoginManager.requireLogin(context) {
                loginPending = true
            }
        }
        // The background, icon and texts are reset explicitly because these same views may
        // currently be showing car data from renderMyCarInfo.
        requireView().findViewById<LinearLayout>(R.id.ll_my_car).setBackgroundResource(R.drawable.home_v2_add_my_car_bg)
        requireView().findViewById<DrawableTextView>(R.id.tv_my_car).setLeftDrawable(ContextCompat.getDrawable(context!!, R.drawable.home_icon_add_car))
        requireView().findViewById<DrawableTextView>(R.id.tv_my_car).setText("添加爱车")
        requireView().findViewById<TextView>(R.id.tv_my_car_desc).setText("违章免费查询并提醒\n车辆残值变化实时掌握...")
    }

    private fun renderMyCarInfo(result: String) {
        // For example, a count of 3 produces "有3条新违章需要处理 >" with the 3 coloured; a count of 0 or
        // less produces the no-violation text instead.
        val num = result.getJsonInt("untreated_illegal_count")
        requireView().findViewById<LinearLayout>(R.id.ll_my_car).setBackgroundResource(R.drawable.home_v2_my_car_bg)
        requireView().findViewById<DrawableTextView>(R.id.tv_my_car).setLeftDrawable(null)
        requireView().findViewById<DrawableTextView>(R.id.tv_my_car).setText(result.getJsonString("car_number"))
        val hasNewIllegal = num > 0
        val agreementTextBuilder = SpanTextBuilder()
        val titleColor = colorOf(context!!, R.color.yellow_ff6600)
        if (hasNewIllegal) {
            agreementTextBuilder.appendSpan("有").appendSpan(num.toString(), ForegroundColorSpan(titleColor)).appendSpan("条新违章需要处理 >")
        } else {
            agreementTextBuilder.appendSpan("暂无新违章信息 >")
        }
        // The valuation line is added only when the value is non-empty; for instance "12.5"
        // appends a second line with 12.5 bold and coloured, followed by 万.
        val evalPrice = result.getJsonString("eval_price")
        if (StringUtils.isNotEmpty(evalPrice)) {
            agreementTextBuilder.appendSpan("\n爱车目前估值为").appendSpan(evalPrice, ForegroundColorSpan(titleColor), StyleSpan(Typeface.BOLD)).appendSpan("万")
        }
        requireView().findViewById<TextView>(R.id.tv_my_car_desc).setText(agreementTextBuilder)
        // The listener captures hasNewIllegal and result as they were at render time. When there
        // are violations, it opens a web view with the link from the same JSON passed as the "url"
        // extra; otherwise it opens the native query route.
        requireView().findViewById<LinearLayout>(R.id.ll_my_car).setOnClickListener {
            Tracker().put("来源", "首页爱车").track("点击首页爱车入口")
            if (hasNewIllegal) {
                val illegalQueryListLink = result.getJsonString("illegal_query_list_link")
                AnkoInternals.internalStartActivity(requireActivity(), SimpleWebViewActivity::class.java, arrayOf("url" to illegalQueryListLink))
                return@setOnClickListener
            }
            context?.let { RouteBuilder.from(it).open(Router.toNativeUrl("illege_query")) }
        }
    }

    override fun onDestroyView() {
        // Unregistering here, before the view is gone, prevents later events from reaching
        // handlers that call requireView, which would throw once the view is null.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onFirstShow() {}
}
