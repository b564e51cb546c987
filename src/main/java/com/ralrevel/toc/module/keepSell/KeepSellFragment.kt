package com.ralrevel.toc.module.keepSell

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.data.BaseAssessInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.data.assess.AssessModelInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.privetor.http.RequestBuilder
import com.privetor.util.ListItemUtil
import com.privetor.util.StatisticsUtil
import com.privetor.util.Util
import com.ralrevel.toc.extension.BooleanUtil
import com.ralrevel.toc.extension.NumberUtil
import com.ralrevel.toc.extension.StringUtil
import com.ralrevel.toc.extension.ViewUtils
import com.ralrevel.toc.extension.clearSubscriptions
import com.ralrevel.toc.extension.with
import com.ralrevel.toc.module.login.AutoLoginActivity
import com.ralrevel.toc.module.vin.VinDiscernActivity
import com.ralrevel.toc.router.Router
import com.ralrevel.toc.router.navigate
import com.branerio.result.g
import com.umeng.analytics.MobclickAgent

import d.d.c_2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.f.a_2
import org.jetbrains.anko.h.a.a

class KeepSellFragment : BaseFragment() {
    private var comeFromActivity: String? = null
    private var imgUrl: String? = null
    private var model= ModelInfo()
    private var brandId_: Int=0
    private var seriesId_: Int=0
    private var brandName = ""
    private var seriesName = ""
    private var date = ""
    private var mile = ""
    override fun doCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_keep_sell, container, false)
    }

    override fun doInit() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            // comeFrom is kept only when non-empty. Otherwise it stays null and the bottom view
            // keeps its layout height.
            if (Util.isNotEmpty(getString("comeFrom"))) {
                comeFromActivity = getString("comeFrom")
            }

        }
        // When opened from an activity, the bottom view is set to 20dp high.
        if ("activity" == comeFromActivity) {
            rootView.findViewById<View>(com.sdk.R.id.bottom).apply {
                val params = layoutParams
                params.height = ListItemUtil.dp2px(this@KeepSellFragment.context, 20f)
                layoutParams = params
            }

        }
        arguments?.apply {
            // The safe cast skips a missing argument, or one of another type, instead of throwing.
            val baseAssessInfo = getSerializable("baseInfo") as? BaseAssessInfo
            if (baseAssessInfo != null) {
                setBaseData(baseAssessInfo)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_answer4).apply {
            text =
                "您在收到保卖定价报告后，联系示例平台客服，我们会有专业检测人员联系您现场验车，只要爱车符合保卖条件的详细说明，我们会立即以保卖价帮您卖车。客服电话：" + DataLoader.getEnsureTel() + "。"
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer1).a {
            val tvAnswer1 = requireView().findViewById<TextView>(R.id.tv_answer1)
            val ivArrow1 = requireView().findViewById<ImageView>(R.id.iv_arrow1)
            clickAnswer(tvAnswer1, ivArrow1)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer2).a {
            val tvAnswer2 = requireView().findViewById<TextView>(R.id.tv_answer2)
            val ivArrow2 = requireView().findViewById<ImageView>(R.id.iv_arrow2)
            clickAnswer(tvAnswer2, ivArrow2)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer4).a {
            val tvAnswer4 = requireView().findViewById<TextView>(R.id.tv_answer4)
            val ivArrow4 = requireView().findViewById<ImageView>(R.id.iv_arrow4)
            clickAnswer(tvAnswer4, ivArrow4)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer5).a {
            val tvAnswer5 = requireView().findViewById<TextView>(R.id.tv_answer5)
            val ivArrow5 = requireView().findViewById<ImageView>(R.id.iv_arrow5)
            clickAnswer(tvAnswer5, ivArrow5)
        }
        requireView().findViewById<TextView>(R.id.tv_submit).a {
            StatisticsUtil.track("进入保卖定价条件补充页", "来源", "保卖定价首页")
            MobclickAgent.onEvent(activity, "baomai_dingjia")
            // Submitting is blocked until a model name has been shown.
            if ( requireView().findViewById<TextView>(R.id.tv_model).text.isEmpty()){
                showToast("请选择车辆型号")
                return@a
            }
            // When not logged in, the AutoLoginActivity intent is used first. getModel runs only
            // from that Intent callback, and the Throwable callback only prints the error.
            if(isLogin()) getModel() else {
                g.a.a(context!!)
                    .a(Intent(context, AutoLoginActivity::class.java))
                    .b(c_2<Intent> {
                        getModel()
                    }, c_2<Throwable> { it.printStackTrace() })
                    .with(this@KeepSellFragment)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_model).a {
            g.a.a(context!!)
                .a(
                    Intent(
                        context,
                        CarSelectorActivity::class.java
                    ), "category" to "assess",
                    "carSelectLevel" to 3
                )
                .b(c_2<Intent> { intent ->
                    brandId_ = intent.getIntExtra("brandId", 0)
                    seriesId_ = intent.getIntExtra("seriesId", 0)
                    model =
                        intent.getSerializableExtra("modelInfo") as ModelInfo
                    brandName = intent.getStringExtra("brandName")
                    seriesName = intent.getStringExtra("series_name")
                    StatisticsUtil.getInstance().trackCarSeries("保卖定价",seriesName)
                    // A previously entered mileage and date are kept only when the same model name
                    // is picked again. Picking a different model clears both, since they were
                    // entered for the old model.
                    if (requireView().findViewById<TextView>(R.id.tv_model).text.isNotEmpty()) {
                        val tvModel = requireView().findViewById<TextView>(R.id.tv_model)
                        if (tvModel.text != model.name) {
                            mile = ""
                            date = ""
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_model).text = model.name
                    ViewUtils.hide(requireView().findViewById<TextView>(R.id.tv_hint))
                }, c_2<Throwable> { it.printStackTrace() })
                .with(this@KeepSellFragment)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_go2_vin).a {
            StatisticsUtil.track("进入车型识别页面", "来源", "保卖定价")
            a_2.b(requireActivity(), VinDiscernActivity::class.java, arrayOf("fromDj" to 4))
        }


        // The guard stops a second registration when the view is recreated. Unregistering happens
        // only in onDestroy, not in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Sends the current selection, including mileage and date, to KeepSellActivity.
     */
    private fun getModel() {
        g.a.a(context!!)
            .a(
                Intent(context, KeepSellActivity::class.java),
                "model" to model,
                "brandId" to brandId_,
                "seriesId" to seriesId_,
                "brandName" to brandName,
                "seriesName" to seriesName,
                "date" to date,
                "mile" to mile
            )
            .b(c_2<Intent> { intent ->
                model =
                    intent.getSerializableExtra("modelInfo") as ModelInfo
                requireView().findViewById<TextView>(R.id.tv_model).text = model.name
                brandId_ = intent.getIntExtra("brandId", 0)
                seriesId_ = intent.getIntExtra("seriesId", 0)
                brandName = intent.getStringExtra("brandName")
                seriesName = intent.getStringExtra("series_name")
                // After returning from KeepSellActivity, mileage and date are always cleared,
                // whichever model comes back.
                mile = ""
                date = ""
            }, c_2<Throwable> { it.printStackTrace() })
            .with(this)
    }

    override fun doLoadData() {}

    override fun doPartRefresh() {
        // The banner is requested only until an image url has been stored. Later partial refreshes
        // skip the request.
        if (StringUtil.isEmpty(imgUrl)) {
            getTopBanner()
        }
    }

    /**
     * Toggles one FAQ answer. The arrow points up while the answer is shown and down while it is
     * hidden.
     */
    private fun clickAnswer(tvAnswer: TextView, ivArrow: ImageView) {
        if (tvAnswer.visibility == View.VISIBLE) {
            ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan)
            ViewUtils.hide(tvAnswer)
        } else {
            ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan)
            ViewUtils.show(tvAnswer)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getBasicData(info: BaseAssessInfo) {

        // The sticky event is removed once it is delivered, so a later registration does not
        // receive the same base info again.
        EventBus.getDefault().removeStickyEvent(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fromVinDiscern(info: AssessModelInfo) {
        // Only events tagged with type 4 are handled here. That matches the "fromDj" value of 4
        // passed when this screen opens VinDiscernActivity.
        if (info.type != 4) return
        seriesId_ = NumberUtil.toInt(info.series_id)
        brandId_ = NumberUtil.toInt(info.brand_id)
        // Fields are written onto the current model object rather than a new one. Any field not
        // set below keeps its value from the previous selection.
        model.name = info.model_name
        model.id = NumberUtil.toInt(info.model_id)
        model.minRegYear = info.min_reg_year
        model.maxRegYear = info.max_reg_year
        // Brand and series names are replaced only when the event carries non-empty ones.
        // Otherwise the earlier names stay.
        if (!StringUtil.isEmpty(info.brand_name)) brandName = info.brand_name
        if (!StringUtil.isEmpty(info.series_name)) seriesName = info.series_name
        mile = ""
        date = ""
        requireView().findViewById<TextView>(R.id.tv_model).text = model.name
        ViewUtils.hide(requireView().findViewById<TextView>(R.id.tv_hint))
    }

    private fun setBaseData(info: BaseAssessInfo) {
        brandId_ = info.brand.toInt()
        seriesId_ = info.series.toInt()
        brandName = info.brandName
        seriesName = info.seriesName
        var mileStr = info.mile ?: ""
        if (StringUtil.isNotEmpty(info.mile)) {
            val mileString = info.mile
           // Trims a trailing decimal from the mileage before it is stored, so "12.0" becomes
           // "12". It only runs when the string has a "." and ends in "0", and it always drops
           // exactly the last two characters.
           if( mileString.contains(".") &&  mileString.endsWith("0"))
               mileStr = info.mile.substring(0, info.mile.length - 2)
        }
        mile = mileStr
        date = Util.formatTextDate(Util.parseDate(info.regDate))
        // A fresh ModelInfo is created so that nothing from an earlier selection carries into the
        // restored base data.
        model = ModelInfo()
        model.maxRegYear = info.maxRegYear.toInt()
        model.minRegYear = info.minRegYear.toInt()
        model.name = info.modelName
        model.id = info.model.toInt()
        requireView().findViewById<TextView>(R.id.tv_model).text = info.modelName
        ViewUtils.hide(requireView().findViewById<TextView>(R.id.tv_hint))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions are cleared before the EventBus unregistration.
        clearSubscriptions()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    private fun getTopBanner() {
        val builder = RequestBuilder.create(context).path("common/banners")
        builder.param("city", Data.getCityID(dLoader_.getInitCity()).toString())
            .param("position", "enable_sale_top")
            .host(ApiClient.getUrl(ApiClient.API_HOST))
            .execute(object : RequestBuilder.ResponseCallback<JsonObjectInfo<BannerInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<BannerInfo>?) {

                    if (!RequestBuilder.isSuccess(data)) {
                        return
                    }
                    val banners = data!!.data.enable_sale_top
                    if (banners != null && !banners.isEmpty()) {

                        // Only the first banner in the list is used.
                        imgUrl = banners[0].image_url
                        ViewUtils.loadImage(
                            view?.findViewById<View>(R.id.iv_banner) as ImageView,
                            imgUrl,
                            R.drawable.buy_helpme_nor
                        )
                        val bannerInfo = banners[0]
                        // Without a link, the banner image is still shown but gets no click
                        // action.
                        if (StringUtil.isEmpty(bannerInfo.link)) {
                            return
                        }
                        requireView().findViewById<ImageView>(R.id.iv_banner).a {
                            if (bannerInfo.event != null) {
                                bannerInfo.event.oneZhugeTrack()
                            }
                            Router.from(activity!!)
                                .url(bannerInfo.link)
                                .navigate(
                                    bannerInfo.need_login == 1,
                                    BooleanUtil.choose(bannerInfo.event?.value == null, null, bannerInfo.event?.value)
                                )
                        }

                    }

                }


            })
    }

}
