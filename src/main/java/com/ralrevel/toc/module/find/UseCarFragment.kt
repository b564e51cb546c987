/*
 * Shows a pull-to-refresh, paged list of topics under a header that describes the user's car and a
 * grid of car-service buttons. A first show or a pull-to-refresh resets paging and starts two
 * independent requests: one for page 1 of the topic list and one for the car-service data that
 * feeds bindHeader. bindHeader then chooses between a bound-car card (violation summary or data
 * prompt, model picker or valuation) and an add-car prompt, and fills the service grid. EventBus
 * registration lasts from onViewCreated to onDestroyView, so car, login and logout events can
 * reload the header. needBind carries a pending "open the car editor" request across a login round
 * trip.
 */
package com.ralrevel.toc.module.find

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NewAssessResultActivity
import com.privetor.activity.R
import com.privetor.activity.SellCarActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.LineChartView
import com.privetor.component.NoItemLineChartView
import com.privetor.component.refresh.RefreshLayout
import com.privetor.component.refresh.interfaces.OnLoadMoreListener
import com.privetor.component.refresh.interfaces.OnRefreshListener
import com.privetor.data.BaseAssessInfo
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.service.CarServiceInfo
import com.privetor.event.EventHolder
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.component.PagerListView
import com.ralrevel.toc.helper2.AppCheckHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.module.myCar.openEditMyCar
import com.ralrevel.toc.module.myCar.toDrivingLicenseInfo
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadRoundedImageWithError
import com.ralrevel.toc.util.show
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_use_car.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.io.Serializable

class UseCarFragment : BaseFragment() {
    // 登录后自动打开爱车编辑页
    private var needBind = false
    /**
     * Next page to request: reset to 1 on refresh and advanced only after a successful response.
     */
    private var pageNum = 1
    /**
     * Inflated once, with no parent, and reused by every bind; all header lookups go through it,
     * whether or not it was attached to the list.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity)
            .inflate(R.layout.layout_use_car_header, null)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_use_car, container, false)!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guarded because onViewCreated can run again when the view is recreated; this pairs with
        // the unregister in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onViewReady() {
        // The header is attached only when the app check has not passed; the bind methods still
        // write into headerView either way.
        if (!AppCheckHelper.getAppCheckPassed()) {
            rl_user_car_list.addHeaderView(headerView)
        }
        // Load-more calls loadPage() with refresh false, which appends the next page;
        // pull-to-refresh goes through onFirstShow, so it reloads both the list and the header.
        rl_user_car_list
            .setAdapter(DiscoverListAdapter(rl_user_car_list))
            .setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    loadPage()
                }
            })
            .removeFooterView()
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    onFirstShow()
                }
            })
    }

    /**
     * With refresh true, paging restarts at 1 and the list is replaced; otherwise the result is
     * appended. For example, after a refresh succeeds pageNum is 2, so the next load-more requests
     * page 2 and leaves pageNum at 3.
     */
    private fun loadPage(refresh: Boolean = false) {
        // This local lookup shadows the synthetic property of the same name, and the callbacks
        // below use this captured view.
        val rl_user_car_list = rootView.findViewById<RefreshLayout>(R.id.rl_user_car_list)
        if (refresh) {
            pageNum = 1
            rl_user_car_list.hideNetHint()
        }
        // The saved city name is turned into a city ID by Data.getCityID before it is sent.
        val cityName = PrefsUtil.getString(context!!, "HomeLeftTopCityName")
        HttpHelper.newRequest(this).addParam("page", "" + pageNum)
            .addParams(FindRequestParams.buildRequestParams(context!!))
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("module_type", "2")
            .addParam("column_id", "-1")
            .addParam("city", Data.getCityID(cityName).toString())
            .setUrl("topic/list")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<InformationInfo>>() {
                override fun onSuccess(model: JsonObjectInfo<InformationInfo>) {
                    if (HttpHelper.isSuccess(model)) {
                        val data = model.data.info
                        // Incremented only on success, so a failed load-more asks for the same
                        // page again.
                        pageNum++
                        if (refresh) {
                            rl_user_car_list.setData(data)
                        } else {
                            rl_user_car_list.appendData(data)
                        }
                    } else {
                        // A response with a failure status goes through the same path as a network
                        // failure: the refresh indicator stops and the message is shown. On
                        // success, stopping the indicator is left to the car-service request.
                        onFailed(model.msg)
                    }
                }

                override fun onFailed(err_msg: String?) {
                    rl_user_car_list.stopRefreshing()
                    // Falls back to a fixed message when the server gives none.
                    showToast(err_msg ?: "网络开小差了，请检查网络！")
                }
            })
    }

    override fun onFirstShow() {
        // The two requests run independently, so one can fail while the other still updates its
        // part of the screen.
        loadPage(true)
        loadCarService()
    }

    private fun loadCarService() {
        val cityName = PrefsUtil.getString(context!!, "HomeLeftTopCityName")
        rl_user_car_list.hideNetHint()
        HttpHelper.newRequest(this).setUrl("util/service/car_service")
            .addParam("city", Data.getCityID(cityName).toString())
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<CarServiceInfo>>() {
                // The model can be null here, which is why the failure branch reads msg through a
                // safe call.
                override fun onSuccess(model: JsonObjectInfo<CarServiceInfo>?) {
                    if (HttpHelper.isSuccess(model)) {
                        val data = model!!.data
                        rl_user_car_list.stopRefreshing()
                        bindHeader(data)
                    } else {
                        onFailed(model?.msg)
                    }
                }

                override fun onFailed(err_msg: String?) {
                    rl_user_car_list.stopRefreshing()
                    showToast(err_msg ?: "网络开小差了，请检查网络！")
                    // Binding null on failure resets the header to the unbound state: the car card
                    // is hidden, the add-car prompt is shown and the service grid is hidden.
                    bindHeader(null)
                }
            })
    }

    /**
     * Runs on the main thread because it touches views. REFRESH_USE_CAR reloads everything; car
     * changes, login and logout reload only the header, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: EventHolder.EventType) {
        if (event == EventHolder.EventType.REFRESH_USE_CAR) {
            onFirstShow()
        } else if (event == EventHolder.EventType.MY_CAR_CHANGE ||
                event == EventHolder.EventType.LOGIN_SUCCESSS ||
                event == EventHolder.EventType.LOGIN_OUT
        ) {
            loadCarService()
        }
    }

    private fun bindHeader(data: CarServiceInfo?) {
        bindCarInfo(data?.car_info)
        bindTopButtons(data?.topButton)
    }

    private fun bindTopButtons(topButton: List<CarServiceInfo.TopBotton>?) {
        val pageServices = headerView.findViewById<PagerListView<CarServiceInfo.TopBotton>>(R.id.page_services)

        // A null or empty list hides the whole pager instead of showing an empty grid.
        if (topButton.isNullOrEmpty()) {
            hide(pageServices)
        } else {
            show(pageServices)
            // Four columns by two rows gives at most 8 buttons per page, so 10 buttons fill two
            // pages (8 + 2); ServiceBinder fills each cell.
            pageServices
                    .setColumns(4)
                    .setRows(2)
                    .setDatas(topButton)
                    .setPlaceholderRes(R.drawable.selector_use_car_service_indicator)
                    .setIndicatorMargins(2f, 5f, 2f, 0f)
                    .setItemLayoutRes(R.layout.item_use_car_service)
                    .setBindViewData(ServiceBinder)
                    .refresh()
        }
    }


    private fun bindCarInfo(carInfo: CarServiceInfo.CarInfoBean?) {

        val fl_mycar_info = headerView.findViewById<View>(R.id.fl_mycar_info)
        val add_car = headerView.findViewById<View>(R.id.group_add_car)
        // Comparing with true treats a null carInfo, or one without a bound car, as unbound.
        if (carInfo?.boundCar() == true) {
            // Once a bound car is shown, any pending request to open the editor after login is
            // dropped.
            needBind = false
            show(fl_mycar_info)
            hide(add_car)

            val tv_assess_bt = headerView.findViewById<TextView>(R.id.tv_assess_bt)
            val ll_illegal = headerView.findViewById<LinearLayout>(R.id.ll_illegal)
            val ll_add_data = headerView.findViewById<LinearLayout>(R.id.ll_add_data)
            val tv_illegal_status = ll_add_data.findViewById<TextView>(R.id.tv_illegal_status)
            val tv_add_desc = ll_add_data.findViewById<TextView>(R.id.tv_add_desc)
            // Replaces the violation summary with a prompt row. event 0 or 1 picks only the
            // tracking source label; both open the car editor with the current car data.
            fun showAddData(event: Int) {
                hide(ll_illegal)
                show(ll_add_data)
                ll_add_data.setOnClickListener {

                    when (event) {
                        0 -> {
                            Tracker().putParam("来源", "用车页-补充违章信息")
                                    .onEvent("进入我的爱车页")
                        }
                        1 -> {
                            Tracker().putParam("来源", "用车页-修改违章信息")
                                    .onEvent("进入我的爱车页")
                        }
                    }
                    context?.run {
                        this.openEditMyCar(carInfo.toDrivingLicenseInfo())
                    }
                }
            }
            // There are three states: violation lookup not enabled (ask for the missing data),
            // enabled but illegal_status 0 (ask for corrections), otherwise show the count, points
            // and fine.
            if (!carInfo.isFlag_illegal) {
                //未绑定车架
                tv_illegal_status.text = "查询违章记录"
                tv_add_desc.text = "点此补充车架号/车牌号/发动机号 即可查询"
                showAddData(0)
            } else {
                if (carInfo.illegal_status == 0) {
                    //车架量不足或不正确
                    tv_add_desc.text = "点此可修改车架号，车牌号，发动机号"
                    tv_illegal_status.text = "部分数据填写有误，无法查询违章"
                    showAddData(1)
                } else {
                    show(ll_illegal)
                    hide(ll_add_data)
                    val info = carInfo.illegal_info
                    val tv_violation_num = headerView.findViewById<TextView>(R.id.tv_violation_num)
                    val tv_deduct = headerView.findViewById<TextView>(R.id.tv_deduct)
                    val tv_fine = headerView.findViewById<TextView>(R.id.tv_fine)
                    // Without illegal_info the three figures fall back to placeholder dashes
                    // instead of keeping values from an earlier bind.
                    if (info != null) {
                        tv_violation_num.text = info.count.toString() + "条"
                        tv_deduct.text = info.score.toString() + "分"
                        tv_fine.text = info.amount.toString() + "元"
                    } else {
                        tv_violation_num.text = "--"
                        tv_deduct.text = "--"
                        tv_fine.text = "--"
                    }
                    ll_illegal.onClick {
                        AnalyticsTracker.reportKeyValueEvent("点击我的爱车-违章查询", "去向", "违章查询列表");
                        val url = carInfo.illegal_query_list_link
                        // Opens the server-supplied violation list link in the in-app web view.
                        requireActivity().startActivity<SimpleWebViewActivity>("url" to url)
                    }
                }

            }

            //编辑
            headerView.findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
                AnalyticsTracker.reportKeyValueEvent("点击我的爱车-违章查询","去向","我的爱车编辑页");
                activity?.run{
                    this.openEditMyCar(carInfo.toDrivingLicenseInfo())
                }
            }

            // Rounded with an 8f radius, with a default car image on error.
            headerView.findViewById<ImageView>(R.id.iv_img).loadRoundedImageWithError(
                    carInfo.pic_url,
                    R.drawable.img_use_car_default,
                    8f
            )
            //车系名
            headerView.findViewById<TextView>(R.id.tv_name).text = carInfo.series_name

            //车牌号
            val rlPlate = headerView.findViewById<View>(R.id.rl_plate)
            val carNumber = carInfo.car_number
            // A missing or empty plate hides the plate block. Otherwise the first character goes
            // in the left box and the rest in the right box, so an 8-character plate splits into 1
            // and 7.
            if (carNumber.isNullOrEmpty()) {
                hide(rlPlate)
            } else {
                show(rlPlate)
                headerView.findViewById<TextView>(R.id.tv_plate_left).text = carNumber.substring(0, 1)
                headerView.findViewById<TextView>(R.id.tv_plate_right).text = carNumber.substring(1)
            }
            //估值
            val layout_assess = headerView.findViewById<View>(R.id.layout_assess)
            //车型
            val layout_models = headerView.findViewById<View>(R.id.layout_models)
            // When models are offered, the model picker replaces the valuation block. When there
            // are none, the valuation is shown only if eval_price is present.
            if (carInfo.models.isNullOrEmpty()) {
                hide(layout_models)
                if (carInfo.eval_price.isNullOrEmpty()) {
                    hide(layout_assess)
                } else {
                    show(layout_assess)
                    bindAssess(carInfo)
                }

                // Only values 1 and 2 set the button; any other value leaves the text and click
                // handler from an earlier bind on the reused header view.
                when(carInfo.flagEvalInt){
                    1 ->{
                        tv_assess_bt.text = "完善信息，查看估值报告"
                        tv_assess_bt.setOnClickListener {
                            context?.run{
                                this.openEditMyCar(carInfo.toDrivingLicenseInfo())
                            }
                        }
                    }
                    2 ->{
                        tv_assess_bt.text = "查看详细估值报告"
                        tv_assess_bt.setOnClickListener {
                            Tracker().putParam("来源", "用车页页面")
                                    .onEvent("进入估值报告页")
                            openAssessResult(carInfo)
                        }
                    }
                }

            } else {
                hide(layout_assess)
                // The user picks a model from this list; see bindModels.
                show(layout_models)
                bindModels(carInfo)
            }

        } else {
            // Covers both a null carInfo and a car that is not bound.
            hide(fl_mycar_info)
            show(add_car)
            //添加
            headerView.findViewById<View>(R.id.add_car_bg).setOnClickListener {
                AnalyticsTracker.reportKeyValueEvent("点击我的爱车-违章查询","去向","我的爱车绑定页");
                Tracker().putParam("来源", "用车页-添加爱车").onEvent("进入我的爱车页")
                // When logged out, the tap is remembered in needBind and login starts. The
                // login-success event reloads the header, and this branch then opens the editor at
                // the check below.
                if (!LoginManager.isLoggedIn()) {
                    needBind = true
                    LoginManager.startLogin(context, null)
                } else {
                    activity?.run {
                        this.openEditMyCar(carInfo?.toDrivingLicenseInfo())
                    }
                }

            }
            // Consumed once: the flag is cleared before the editor opens, so later header reloads
            // do not open it again.
            if (needBind) {
                needBind = false
                activity?.run {
                    openEditMyCar(
                            carInfo?.toDrivingLicenseInfo()
                    )
                }
            }
        }

    }

    /**
     * Copies the car's location, brand, series, model, mileage and registration fields into a
     * BaseAssessInfo. Numeric IDs and year bounds become strings, and the object is passed as a
     * Serializable extra with fixed source flags.
     */
    private fun openAssessResult(carInfo: CarServiceInfo.CarInfoBean) {
        carInfo.run {
            val info = BaseAssessInfo()
            info.city = city_id.toString()
            info.prov = prov_id.toString()
            info.brand = brand_id
            info.brandName = brand_name
            info.series = series_id
            info.seriesName = series_name
            info.model = model_id.toString()
            info.modelName = model_name
            info.mile = mile
            info.regDate = reg_date
            info.minRegYear = min_reg_year.toString()
            info.maxRegYear = max_reg_year.toString()
            val intent = Intent(context, NewAssessResultActivity::class.java)
            intent.putExtra("assessInfo", info as Serializable)
            intent.putExtra("from", "buyAssess")
            intent.putExtra("city_name", city_name)
            intent.putExtra("selectSell", true)
            startActivity(intent)
        }
    }

    private fun bindModels(carInfo: CarServiceInfo.CarInfoBean) {
        val rvModelList = headerView.findViewById<RecyclerView>(R.id.rv_model_list)
        rvModelList.layoutManager = LinearLayoutManager(context)
        // A new adapter is built on every bind from carInfo.models, and each row shows the model
        // name and its guide price in units of ten thousand.
        rvModelList.adapter = RBAdapter<CarServiceInfo.CarInfoBean.ModelBean>(context)
                .setLayoutId(R.layout.item_use_car_model)
                .setItems(carInfo.models)
                .setConverter(object : ItemConverter<CarServiceInfo.CarInfoBean.ModelBean> {
                    override fun convert(helper: ViewHolderHelper, bean: CarServiceInfo.CarInfoBean.ModelBean) {
                        helper.setText(R.id.tv_model_name, bean.model_name)
                        val tvPrice = helper.findView(R.id.tv_guide_price) as TextView
                        SpanTextBuilder()
                                .appendText("指导价: ")
                                .appendText("${bean.model_price}万")
                                .applyTo(tvPrice)
                        helper.itemView.onClick {
                            // Tapping a row confirms that model for this car's VIN.
                            this@UseCarFragment.confirmCar(bean.model_id, carInfo.vin)
                        }
                    }
                })
        // Cleared first so that repeated binds of the reused header do not stack scroll listeners.
        rvModelList.clearOnScrollListeners()
        rvModelList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Swipe-to-refresh is enabled only while the model list is scrolled to its top (it
                // cannot scroll further up), so an upward drag inside the list scrolls it instead
                // of refreshing.
                rl_user_car_list.swipeRefreshLayout.isEnabled = !rvModelList.canScrollVertically(-1)

            }

        })
    }

    /**
     * On success it posts MY_CAR_CHANGE, which this fragment's own subscriber receives, so the
     * header reloads with the confirmed model.
     */
    private fun confirmCar(modelId: String, vin: String) {
        HttpHelper.newRequest(this)
                .addParam("model_id", modelId)
                .addParam("vin", vin)
                .addParams(ApiClient.commonParams())
                .setUrl("util/User_authorized/confirm_mycar_model")
                .post(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        // A null body is treated as a failure and shown through onFailed.
                        if (result == null) {
                            onFailed("网络开小差了，请检查网络")
                            return
                        }
                        val model = BaseModel(result.toString())
                        // The status is read from a BaseModel built from the raw JSON text; a
                        // false status shows the server message.
                        if (model.status) {
                            EventBus.getDefault().post(EventHolder.EventType.MY_CAR_CHANGE)
                        } else {
                            onFailed(model.msg)
                            return
                        }
                    }

                    override fun onFailed(err_msg: String?) {
                        super.onFailed(err_msg)
                        showToast(err_msg)
                    }
                })
    }


    private fun bindAssess(carInfo: CarServiceInfo.CarInfoBean) {
        val tvAssess = headerView.findViewById<TextView>(R.id.tv_assess)
        // The valuation figure is drawn orange and bold between the plain leading text and the
        // unit.
        val color = ForegroundColorSpan(com.ralrevel.toc.util.colorOf(context!!, R.color.orange))
        val style = StyleSpan(Typeface.BOLD)
        SpanTextBuilder()
                .appendText("您的车辆目前估值")
                .appendSpan(carInfo.eval_price, color, style)
                .appendText("万")
                .applyTo(tvAssess)

        val tvRank = headerView.findViewById<TextView>(R.id.tv_rank)
        val rank = carInfo.residual_value_rank
        // The rank line is hidden when the value is missing or NumberUtils.parseInt gives 0 for
        // it.
        if (rank.isNullOrEmpty() || NumberUtils.parseInt(rank) == 0) {
            hide(tvRank)
        } else {
            show(tvRank)
            SpanTextBuilder()
                    .appendText("同级车中该车保值率排行第")
                    .appendText(rank)
                    .appendText("位")
                    .applyTo(tvRank)
        }
        var linechartPriceTrend = headerView.findViewById<NoItemLineChartView>(R.id.linechart_price_trend)
        // The chart's reload action requests the whole car-service payload again, not just the
        // price series.
        linechartPriceTrend.setReloadClick(View.OnClickListener {
            loadCarService()
        })
        var viewAddInfo: View = headerView.findViewById(R.id.view_add_info)
        // Opens the sell-car screen in valuation mode with a SellCarInfo built from the car's IDs,
        // with brand, city and series IDs parsed to integers.
        viewAddInfo.onClick {
            val info = SellCarInfo()
            info.brandId = NumberUtils.parseInt(carInfo.brand_id)
            info.brandName = carInfo.brand_name
            info.cityId = NumberUtils.parseInt(carInfo.city_id)
            info.cityName = carInfo.city_name
            info.provId = carInfo.prov_id
            info.seriesId = NumberUtils.parseInt(carInfo.series_id)
            info.seriesName = carInfo.series_name
            val cityName = dataLoader.load(context, "HomeLeftTopCityName", "全国")
            Tracker().putParam("来源", "用车").putParam("入口的地区", cityName).onEvent("进入卖车页")
            context?.startActivity<SellCarActivity>(
                    "eval" to true,
                    "from" to "useCar",
                    "sellCarInfo" to info)
        }
        // A missing or empty list shows the chart's no-data view instead of the previous prices.
        val residualValueList = carInfo.residual_value_list.orEmpty()
        // Each entry becomes a chart point with its price parsed to a float and its date as the
        // label.
        linechartPriceTrend.setPrices(residualValueList.map { LineChartView.ItemInfo(NumberUtils.parseFloat(it.price), it.date) })

    }


    override fun onDestroyView() {
        // Unregistered before super so no event reaches the fragment after its view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
}
