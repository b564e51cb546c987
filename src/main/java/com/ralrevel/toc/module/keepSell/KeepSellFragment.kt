/*
 * Lets the user choose a car model for a guaranteed-sale price quote, shows a list of expandable
 * answers, and on submit opens KeepSellActivity with the current selection. The model can come
 * from CarSelectorActivity, from a VIN recognition EventBus event, from a BaseAssessInfo passed in
 * the arguments, or back from KeepSellActivity. Brand, series, model, date and mileage are kept in
 * fields that these paths share, and date and mileage are cleared when the model is replaced.
 * EventBus registration happens in onViewCreated and is undone in onDestroy. The top banner is
 * requested whenever the fragment becomes visible again and no image URL has been stored yet.
 */
package com.ralrevel.toc.module.keepSell

import com.ralrevel.toc.helper2.isLogin
import com.privetor.util.UiHelper

import com.privetor.util.CommonUtils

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
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.data.assess.AssessModelInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.util.select
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.clearSubscriptions
import com.ralrevel.toc.util.with
import com.ralrevel.toc.module.login.AutoLoginActivity
import com.ralrevel.toc.module.vin.VinDiscernActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.branerio.result.RxKtResult
import com.umeng.analytics.MobclickAgent

import rx.functions.Action1

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick

class KeepSellFragment : BaseFragment() {
    /**
     * Set only from a non-empty "comeFrom" argument. When it equals "activity", the bottom view's
     * height is reduced.
     */
    private var comeFromActivity: String? = null
    /**
     * Stays null until a banner loads successfully. onReVisible keeps requesting the banner while
     * it is empty, so requests stop after the first image is shown.
     */
    private var imgUrl: String? = null
    /**
     * The current selection. The car selector and setBaseData replace the object, while
     * fromVinDiscern changes fields on the existing object.
     */
    private var model= ModelInfo()
    private var brandId_: Int=0
    private var seriesId_: Int=0
    private var brandName = ""
    private var seriesName = ""
    /**
     * date and mile are sent to KeepSellActivity, but only setBaseData fills them with values.
     * Every other path that changes the model clears them, so values from an earlier car are not
     * sent with a new one.
     */
    private var date = ""
    private var mile = ""
    override fun createContentView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.fragment_keep_sell, container, false)
    }

    override fun initViews() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty "comeFrom" string is ignored, so comeFromActivity stays null.
        arguments?.apply {
            if (CommonUtils.isNotEmpty(getString("comeFrom"))) {
                comeFromActivity = getString("comeFrom")
            }

        }
        if ("activity" == comeFromActivity) {
            // The bottom view comes from the SDK's resources. Its height is set to 20dp, converted
            // to pixels for this context.
            rootView.findViewById<View>(com.sdk.R.id.bottom).apply {
                val params = layoutParams
                params.height = UiHelper.dpToPx(this@KeepSellFragment.context, 20f)
                layoutParams = params
            }

        }
        // The cast uses as?, so a missing argument or one of another type skips the prefill.
        arguments?.apply {
            val baseAssessInfo = getSerializable("baseInfo") as? BaseAssessInfo
            if (baseAssessInfo != null) {
                setBaseData(baseAssessInfo)
            }
        }
        // The phone number is read from DataLoader once, when the view is created.
        requireView().findViewById<TextView>(R.id.tv_answer4).apply {
            text =
                "您在收到保卖定价报告后，联系示例平台客服，我们会有专业检测人员联系您现场验车，只要爱车符合保卖条件的详细说明，我们会立即以保卖价帮您卖车。客服电话：" + DataLoader.getEnsureTel() + "。"
        }
        // Rows 1, 2, 4 and 5 are each wired to toggle their own answer text and arrow through
        // clickAnswer.
        requireView().findViewById<RelativeLayout>(R.id.rl_answer1).onClick {
            val tvAnswer1 = requireView().findViewById<TextView>(R.id.tv_answer1)
            val ivArrow1 = requireView().findViewById<ImageView>(R.id.iv_arrow1)
            clickAnswer(tvAnswer1, ivArrow1)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer2).onClick {
            val tvAnswer2 = requireView().findViewById<TextView>(R.id.tv_answer2)
            val ivArrow2 = requireView().findViewById<ImageView>(R.id.iv_arrow2)
            clickAnswer(tvAnswer2, ivArrow2)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer4).onClick {
            val tvAnswer4 = requireView().findViewById<TextView>(R.id.tv_answer4)
            val ivArrow4 = requireView().findViewById<ImageView>(R.id.iv_arrow4)
            clickAnswer(tvAnswer4, ivArrow4)
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_answer5).onClick {
            val tvAnswer5 = requireView().findViewById<TextView>(R.id.tv_answer5)
            val ivArrow5 = requireView().findViewById<ImageView>(R.id.iv_arrow5)
            clickAnswer(tvAnswer5, ivArrow5)
        }
        // After tracking, submission stops with a toast if no model name is shown. A logged-in
        // user goes straight to getModel. Otherwise AutoLoginActivity is started, and getModel
        // runs only when it returns a result, so the submission continues after login.
        requireView().findViewById<TextView>(R.id.tv_submit).onClick {
            AnalyticsTracker.reportKeyValueEvent("进入保卖定价条件补充页", "来源", "保卖定价首页")
            MobclickAgent.onEvent(activity, "baomai_dingjia")
            if ( requireView().findViewById<TextView>(R.id.tv_model).text.isEmpty()){
                showToast("请选择车辆型号")
                return@onClick
            }
            if(isLogin()) getModel() else {
                RxKtResult.with(context!!)
                    .start(Intent(context, AutoLoginActivity::class.java))
                    .subscribe(Action1<Intent> {
                        getModel()
                    }, Action1<Throwable> { it.printStackTrace() })
                    .with(this@KeepSellFragment)
            }
        }
        // Opens the car selector at model level in the "assess" category. Its result sets brand,
        // series, model and both names.
        requireView().findViewById<RelativeLayout>(R.id.rl_model).onClick {
            RxKtResult.with(context!!)
                .start(
                    Intent(
                        context,
                        CarSelectorActivity::class.java
                    ), "category" to "assess",
                    "carSelectLevel" to Constant.CAR_SELECT_LEVEL_MODEL
                )
                .subscribe(Action1<Intent> { intent ->
                    brandId_ = intent.getIntExtra("brandId", 0)
                    seriesId_ = intent.getIntExtra("seriesId", 0)
                    model =
                        intent.getSerializableExtra("modelInfo") as ModelInfo
                    brandName = intent.getStringExtra("brandName")
                    seriesName = intent.getStringExtra("series_name")
                    AnalyticsTracker.getInstance().trackCarSeries("保卖定价",seriesName)
                    // Mileage and date are cleared only when a model was already shown and the new
                    // name differs. For example, if "A" is shown and the user picks "B", both are
                    // cleared; picking "A" again keeps them.
                    if (requireView().findViewById<TextView>(R.id.tv_model).text.isNotEmpty()) {
                        val tvModel = requireView().findViewById<TextView>(R.id.tv_model)
                        if (tvModel.text != model.name) {
                            mile = ""
                            date = ""
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_model).text = model.name
                    hide(requireView().findViewById<TextView>(R.id.tv_hint))
                }, Action1<Throwable> { it.printStackTrace() })
                .with(this@KeepSellFragment)
        }

        // The VIN screen is started with fromDj set to 4. Its result arrives through
        // fromVinDiscern, which accepts only type 4.
        requireView().findViewById<LinearLayout>(R.id.ll_go2_vin).onClick {
            AnalyticsTracker.reportKeyValueEvent("进入车型识别页面", "来源", "保卖定价")
            AnkoInternals.internalStartActivity(requireActivity(), VinDiscernActivity::class.java, arrayOf("fromDj" to 4))
        }


        // The check prevents a second registration if the view is created again. Unregistering
        // happens in onDestroy, not in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    /**
     * Sends the whole current selection to KeepSellActivity. On a result, it adopts the returned
     * model, brand and series and shows the model name. It then clears mileage and date regardless
     * of what was returned.
     */
    private fun getModel() {
        RxKtResult.with(context!!)
            .start(
                Intent(context, KeepSellActivity::class.java),
                "model" to model,
                "brandId" to brandId_,
                "seriesId" to seriesId_,
                "brandName" to brandName,
                "seriesName" to seriesName,
                "date" to date,
                "mile" to mile
            )
            .subscribe(Action1<Intent> { intent ->
                model =
                    intent.getSerializableExtra("modelInfo") as ModelInfo
                requireView().findViewById<TextView>(R.id.tv_model).text = model.name
                brandId_ = intent.getIntExtra("brandId", 0)
                seriesId_ = intent.getIntExtra("seriesId", 0)
                brandName = intent.getStringExtra("brandName")
                seriesName = intent.getStringExtra("series_name")
                mile = ""
                date = ""
            }, Action1<Throwable> { it.printStackTrace() })
            .with(this)
    }

    override fun onFirstShow() {}

    override fun onReVisible() {
        if (StringUtils.isEmpty(imgUrl)) {
            getTopBanner()
        }
    }

    /**
     * Toggles the answer's visibility. The arrow shows the down icon when the answer is collapsed
     * and the up icon when it is expanded.
     */
    private fun clickAnswer(tvAnswer: TextView, ivArrow: ImageView) {
        if (tvAnswer.visibility == View.VISIBLE) {
            ivArrow.setBackgroundResource(R.drawable.icon_down_shaixuan)
            hide(tvAnswer)
        } else {
            ivArrow.setBackgroundResource(R.drawable.icon_up_shaixuan)
            show(tvAnswer)
        }
    }

    /**
     * Receives the sticky BaseAssessInfo and only removes it, so it is not delivered again. Its
     * data is not applied here; the prefill comes from the arguments through setBaseData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun getBasicData(info: BaseAssessInfo) {

        EventBus.getDefault().removeStickyEvent(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fromVinDiscern(info: AssessModelInfo) {
        // Events of any type other than 4 are ignored. So are events that arrive after the view is
        // gone, where the requireView calls below would throw.
        if (info.type != 4 || view == null) return
        seriesId_ = NumberUtils.toInt(info.series_id)
        brandId_ = NumberUtils.toInt(info.brand_id)
        // The existing model object is changed in place, so any ModelInfo field not set here keeps
        // its earlier value.
        model.name = info.model_name
        model.id = NumberUtils.toInt(info.model_id)
        model.minRegYear = info.min_reg_year
        model.maxRegYear = info.max_reg_year
        // Brand and series names are replaced only when the event carries non-empty values. The
        // ids are always replaced.
        if (!StringUtils.isEmpty(info.brand_name)) brandName = info.brand_name
        if (!StringUtils.isEmpty(info.series_name)) seriesName = info.series_name
        mile = ""
        date = ""
        requireView().findViewById<TextView>(R.id.tv_model).text = model.name
        hide(requireView().findViewById<TextView>(R.id.tv_hint))
    }

    private fun setBaseData(info: BaseAssessInfo) {
        brandId_ = info.brand.toInt()
        seriesId_ = info.series.toInt()
        brandName = info.brandName
        seriesName = info.seriesName
        var mileStr = info.mile ?: ""
        if (StringUtils.isNotEmpty(info.mile)) {
            val mileString = info.mile
           // Trims a trailing decimal from the mileage before it is stored, so "12.0" becomes
           // "12". It only runs when the string has a "." and ends in "0", and it drops the
           // trailing zeros and then a trailing ".".
           if( mileString.contains(".") &&  mileString.endsWith("0"))
               mileStr = mileString.trimEnd('0').trimEnd('.')
        }
        mile = mileStr
        // The registration date is parsed loosely and stored in year-month form for
        // KeepSellActivity.
        date = CommonUtils.formatYearMonth(CommonUtils.parseDateLoose(info.regDate))
        // A fresh ModelInfo is created so that no field from a previous selection survives the
        // prefill.
        model = ModelInfo()
        model.maxRegYear = info.maxRegYear.toInt()
        model.minRegYear = info.minRegYear.toInt()
        model.name = info.modelName
        model.id = info.model.toInt()
        requireView().findViewById<TextView>(R.id.tv_model).text = info.modelName
        hide(requireView().findViewById<TextView>(R.id.tv_hint))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subscriptions tied to this fragment through with(...) are cleared here, along with the
        // EventBus registration.
        clearSubscriptions()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * Requests the banners for the current city at the "enable_sale_top" position, and uses only
     * the first one.
     */
    private fun getTopBanner() {
        val builder = HttpHelper.newRequest(context).path("common/banners")
        builder.param("city", Data.getCityID(dataLoader.getInitCity()).toString())
            .param("position", "enable_sale_top")
            .host(ApiClient.getUrl(ApiClient.API_HOST))
            .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<BannerInfo>>() {
                override fun onSuccess(data: JsonObjectInfo<BannerInfo>?) {

                    // On a failed response it returns silently. imgUrl stays empty, so the next
                    // onReVisible tries again.
                    if (!HttpHelper.isSuccess(data)) {
                        return
                    }
                    val banners = data!!.data.enable_sale_top
                    if (banners != null && !banners.isEmpty()) {

                        // The response can arrive after the view is destroyed. Without this check
                        // the lookups below would fail.
                        if (view == null) return
                        imgUrl = banners[0].image_url
                        loadImage(
                            view?.findViewById<View>(R.id.iv_banner) as ImageView,
                            imgUrl,
                            R.drawable.buy_helpme_nor
                        )
                        val bannerInfo = banners[0]
                        // Without a link, the image is still shown but no click handler is set.
                        if (StringUtils.isEmpty(bannerInfo.link)) {
                            return
                        }
                        // A click tracks the banner's event if there is one, then routes to the
                        // link. Login is required when need_login is 1, and the event value, or
                        // null, is passed along.
                        requireView().findViewById<ImageView>(R.id.iv_banner).onClick {
                            if (bannerInfo.event != null) {
                                bannerInfo.event.oneZhugeTrack()
                            }
                            RouteBuilder.from(activity!!)
                                .url(bannerInfo.link)
                                .routeWithLogin(
                                    bannerInfo.need_login == 1,
                                    select(bannerInfo.event?.value == null, null, bannerInfo.event?.value)
                                )
                        }

                    }

                }


            })
    }

}
