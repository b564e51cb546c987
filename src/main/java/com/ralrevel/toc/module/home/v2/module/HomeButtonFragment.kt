/*
 * Shows the home page's row of top shortcut buttons and a "my car" card, and keeps the whole block
 * hidden until home data says at least one of them should appear. The screen calls onViewReady,
 * onFirstShow and onHomeDataLoaded through BaseFragment and HomeV2Callback. The car card's content
 * comes from the home/my_car request, and its click target is rebuilt on each load result. The
 * online flag read by shouldShowHomeA switches off the car card, its loading, the sell-car click
 * and event handling. EventBus events about login, logout and car changes trigger a reload or a
 * reset of the card between onViewCreated and onDestroyView.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.home.HomeButton
import com.privetor.data.mycar.HomeMyCarInfo
import com.privetor.event.EventHolder.EventType
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.home.v2.HomeV2Callback
import com.ralrevel.toc.module.myCar.openEditMyCar
import com.ralrevel.toc.module.myCar.openFindFragment
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.getCompatColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.notEmpty
import com.ralrevel.toc.util.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

/**
 * Only onHomeDataLoaded does work among the HomeV2Callback methods; city selection, refresh and
 * no-data are accepted and ignored.
 */
class HomeButtonFragment : BaseFragment(), HomeV2Callback {
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_button_list, container, false)
    }

    override fun onViewReady() {
        // The root starts hidden, so an empty block takes no space until onHomeDataLoaded finds
        // something to show.
        hide(requireView())
        if (!shouldShowHomeA()) {
            requireView().findViewById<RelativeLayout>(R.id.rl_sell_car).setOnClickListener {
                // The stored city name is read on each click, not once at setup, so the tracked
                // region follows the latest choice; "全国" is used when nothing is stored.
                val currentCityName = dataLoader.load(Car300App.getApp(), "HomeLeftTopCityName", "全国")

                Tracker().putParam("来源", "首页爱车模块的入口").putParam("入口的地区", currentCityName).onEvent("进入卖车页")
                (activity as? NaviActivity)?.switchFragment("SellCarFragmentA")
            }
        }
    }

    /**
     * This online flag is read fresh on every call, so each check follows the current online info.
     */
    private fun shouldShowHomeA(): Boolean {
        return DataLoader.getOnlineInfo().showHomeA()
    }

    /**
     * When the flag is set, no car request is sent at all, and the card is also hidden by
     * updateMyCarVisibility.
     */
    override fun onFirstShow() {
        if (!shouldShowHomeA()) {
            loadMyCar()
        }
    }

    /**
     * Both updates run before the check, so each section's own visibility is always set, even when
     * the root stays hidden.
     */
    override fun onHomeDataLoaded(homeInfo: HomeV2Info) {
        val topButtonShown = updateTopButtons(homeInfo)
        val myCarShown = updateMyCarVisibility(homeInfo)

        if (topButtonShown || myCarShown) {
            show(requireView())
        }
    }

    override fun onCitySelected(cityInfo: CityInfo) {}

    override fun onRefresh() {}

    override fun onNoData() {}

    /**
     * Returns whether the button list is visible; a null list and an empty list are both treated
     * as no buttons.
     */
    private fun updateTopButtons(homeInfo: HomeV2Info): Boolean {
        val buttons = homeInfo.topButton?.buttons
        val size = buttons?.size ?: 0

        if (buttons != null && size != 0) {
            show(requireView().findViewById(R.id.rv_top_list))

            // 最多显示4个按钮
            val displayCount = if (size > 4) 4 else size
            // With 6 buttons, the first 4 are shown and the grid gets 4 columns; with 3 buttons,
            // all 3 are shown in 3 columns, so the row is always a single line.
            val displayList = if (size > 4) buttons.subList(0, 4) else buttons

            // The column count equals the number of shown buttons, so the buttons divide the full
            // width between them.
            requireView().findViewById<RecyclerView>(R.id.rv_top_list).layoutManager =
                    CantVerticallyScrollGradLayoutManager(context!!, displayCount)

            requireView().findViewById<RecyclerView>(R.id.rv_top_list).adapter =
                    RBAdapter<HomeButton>(context).setItems(displayList)
                            .setLayoutId(R.layout.item_home_v2_top_button)
                            .setConverter(ButtonBinder)
            return true
        } else {
            hide(requireView().findViewById<RecyclerView>(R.id.rv_top_list))
            return false
        }
    }

    /**
     * 更新我的爱车显示
     * @param homeInfo 首页数据
     * @return 是否显示我的爱车
     */
    private fun updateMyCarVisibility(homeInfo: HomeV2Info): Boolean {
        // The card is hidden either by the online flag or when homeInfo.appCheck is true, and the
        // return value feeds the root visibility decision.
        if (!shouldShowHomeA() && !homeInfo.appCheck) {
            show(requireView().findViewById(R.id.ll_my_car))
            return true
        } else {
            hide(requireView().findViewById(R.id.ll_my_car))
            return false
        }
    }

    /**
     * 加载车辆数据
     * @param isShowEditCarPage 未绑车时是否打开编辑爱车页
     */
    private fun loadMyCar(isShowEditCarPage: Boolean = false) {
        // 未登录时显示默认的爱车入口
        if (!LoginManager.isLoggedIn()) {
            setupMyCarEntry(false)
            return
        }

        // A logged-in user's car is fetched asynchronously. Success and failure both end in either
        // setupMyCarEntry or showMyCar, so the card always gets a click handler.
        HttpHelper.newRequest(this)
                .buildUrl("home/my_car")
                .params(ApiClient.commonParams())
                .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<HomeMyCarInfo>>() {
                    override fun onSuccess(result: JsonObjectInfo<HomeMyCarInfo>?) {
                        handleResponse(result)
                    }

                    // An unsuccessful result never opens the editor, even when isShowEditCarPage
                    // is true. Only a successful reply with no car bound does that.
                    fun handleResponse(result: JsonObjectInfo<HomeMyCarInfo>?) {
                        if (!HttpHelper.isSuccess(result)) {
                            setupMyCarEntry(false)
                            return
                        }

                        val myCarData = result!!.data
                        // A missing data object is treated like an unbound car.
                        if (myCarData == null || myCarData.unBind()) {
                            // 未绑车或数据为空，显示默认的爱车入口
                            setupMyCarEntry(isShowEditCarPage)
                            return
                        }

                        // 成功获取车辆数据，显示车辆信息
                        showMyCar(myCarData)
                    }

                    override fun onFailed(msg: String?) {
                        // 请求失败，显示默认的爱车入口
                        setupMyCarEntry(false)
                    }
                })
    }

    /**
     * 未登录或未绑车时，显示默认的爱车入口
     */
    private fun setupMyCarEntry(isOpenEdit: Boolean) {
        // The editor opens at once only when the load came from the login-then-reload path in the
        // click handler below.
        if (isOpenEdit) {
            context?.let {
                it.openEditMyCar(null)
            }
        }
        // Logged-in users go straight to the editor. Others must log in first, and the following
        // loadMyCar(true) opens the editor only if the account still has no bound car.
        requireView().findViewById<RelativeLayout>(R.id.rl_my_car).setOnClickListener {
            Tracker().putParam("来源", "首页爱车")
                    .onEvent("点击首页爱车入口")
            if (LoginManager.isLoggedIn()) {
                context?.let {
                    it.openEditMyCar(null)
                }
                return@setOnClickListener
            }
            LoginManager.requireLogin(context) {
                loadMyCar(true)
            }
        }
        // Both texts are reset here, so a card that showed a car before logout returns to the
        // default wording.
        requireView().findViewById<TextView>(R.id.tv_my_car).text = "爱车估价"
        requireView().findViewById<TextView>(R.id.tv_my_car_desc).text = "价格及违章变化随时看"
        hide(requireView().findViewById(R.id.iv_illegal_bubble))
    }

    /**
     * 显示我的爱车信息
     * @param myCar 车辆数据
     */
    private fun showMyCar(myCar: HomeMyCarInfo) {
        val illegalCount: Int = myCar.untreatedIllegalCount
        var name = myCar.seriesName
        val carNumber = myCar.carNumber

        // 车名为空且有车牌号时，使用车牌号作为车名
        if (name.isNullOrEmpty() && !carNumber.isNullOrEmpty()) {
            name = carNumber
        } else if (name.isNullOrEmpty()) {
            // 无法获取车名或车牌，使用默认车名
            name = "爱车估价"
        }
        requireView().findViewById<TextView>(R.id.tv_my_car).text = name
        // 存在未处理违章
        val hasIllegal = illegalCount > 0
        // The colour is used only for the valuation label, so the price itself keeps the
        // TextView's own colour.
        val greyColor: Int = context!!.getCompatColor(R.color.gray_333333)
        if (hasIllegal) {
            show(requireView().findViewById(R.id.iv_illegal_bubble))
        } else {
            hide(requireView().findViewById(R.id.iv_illegal_bubble))
        }
        val evaluateInfo = myCar.evalPrice
        val descText = SpanTextBuilder()
        // A valuation of "12.5" is rendered as the grey label followed by "12.5万"; an empty
        // valuation shows the default hint instead.
        if (notEmpty(evaluateInfo)) {
            descText.appendSpan("今日估值", ForegroundColorSpan(greyColor)).appendText(evaluateInfo + "万")
        } else {
            // 爱车估值为空时显示默认提示
            descText.appendText("价格及违章变化随时看")
        }
        requireView().findViewById<TextView>(R.id.tv_my_car_desc).text = descText
        requireView().findViewById<RelativeLayout>(R.id.rl_my_car).setOnClickListener {
            Tracker().putParam("来源", "首页爱车估值")
                    .onEvent("进入我的爱车页")
            // hasIllegal is captured when the card is bound, so the click target follows the
            // violation count from the latest load.
            if (hasIllegal) {
                val illegalLink = myCar.illegalQueryListLink
                startActivity<SimpleWebViewActivity>("url" to illegalLink)
            } else {
                context?.let {
                    it.openFindFragment()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 注册EventBus事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread because it touches views through setupMyCarEntry and loadMyCar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun myCarChange(eventType: EventType) {
        // 首页A版时不处理爱车事件
        if (shouldShowHomeA()) {
            return
        }
        // 处理用户退出登录事件
        if (eventType === EventType.LOGIN_OUT) {
            // 用户退出登录后，显示默认的爱车入口
            setupMyCarEntry(false)
            return
        }
        // 处理车辆数据变更或用户登录事件
        if (eventType === EventType.MY_CAR_CHANGE || eventType === EventType.LOGIN_SUCCESSS) {
            // 重新加载车辆信息
            loadMyCar()
        }
    }

    /**
     * Unregistering before super.onDestroyView means no event reaches this fragment after its view
     * is gone.
     */
    override fun onDestroyView() {
        // 取消注册EventBus事件总线
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    /**
     * 绑定首页顶部按钮列表项
     */
    private object ButtonBinder : ItemConverter<HomeButton> {
        override fun convert(holder: ViewHolderHelper, item: HomeButton) {
            // The same drawable serves as both placeholder and error image, so a missing or failed
            // icon looks like a loading one.
            ImageLoader.with(holder.findView<ImageView>(R.id.iv_icon)).placeholderRes(R.drawable.home_func_list_item_icon).errorRes(R.drawable.home_func_list_item_icon).loadUrl(item.icon)
            holder.setText2(R.id.tv_title, item.title)
            // Each tap is passed to the item's own onClick, so this binder holds no navigation
            // logic.
            holder.view.setOnClickListener(item::onClick)
        }
    }
}
