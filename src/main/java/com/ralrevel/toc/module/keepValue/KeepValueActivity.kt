/*
 * Lets the user pick a car brand and series, then queries residual-value data for it in the user's
 * saved city and opens a web report page with the reply. On create it wires the click handlers,
 * then loads a banner and a list of hot series; tapping a hot series runs the same residual query
 * with that row's ids. brandId and seriesId are filled only by the car-selector result and read by
 * the start button. seriesList is shared with the adapter, which uses it to pick alternating row
 * backgrounds.
 */
package com.ralrevel.toc.module.keepValue

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.keepValue.KeepValueBean
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.JsonUtils
import com.ralrevel.toc.helper2.BannerLoader
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.util.LifecycleScopes
import com.ralrevel.toc.util.MiscExtensions
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.show
import com.common.crypt.Crypt
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.activity_keep_value.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class KeepValueActivity : NoFragmentActivity() {

  protected override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_keep_value)
    setupTitleBar("保值率查询", R.drawable.left_arrow, 0)
    // `onClick` registers a coroutine click handler on the view
    icon1.onClick {
      finish()
    }
    tv_what.onClick {
      showTipPopup("保值率", "保值率又称残值，是车辆使用不同年限出售时价格与当前新车售价之间的比值，反映车辆在固定年限的市场价值。例如宝马3系在5年后的保值率为51%，那么按照当时新车的厂商指导价乘以51%就是5年后该车在市场上的价格。")
    }
    // Opens CarSelectorActivity at series level and receives its result through RxKtResult; the
    // subscription is bound to this activity with LifecycleScopes.
    ll_car.onClick {
      val subscription = RxKtResult.with(this@KeepValueActivity)
        .start(Intent(this@KeepValueActivity, CarSelectorActivity::class.java),
                "carSelectLevel" to Constant.CAR_SELECT_LEVEL_SERIES)
        .subscribe({
          // Missing id extras fall back to 0, and a brandId of 0 is what the start button treats
          // as no selection.
          brandId = it.getIntExtra("brandId", 0)
          seriesId = it.getIntExtra("seriesId", 0)
          seriesName = it.getStringExtra("series_name")
          brandName = it.getStringExtra("brandName")
          tv_car.text = "$brandName-$seriesName"
        }, { it.printStackTrace() })
      LifecycleScopes.bind(subscription, this@KeepValueActivity)
    }
    tv_start.onClick {
      // Only brandId is checked; seriesId is sent as it stands.
      if (brandId == 0) {
        showToast("请选择品牌车系")
      } else {
        AnalyticsTracker.reportKeyValueEvent("进入保值率详情页", "来源", "保值率查询点开始查询")
        loadResidual(brandId.toString(), seriesId.toString())
      }
    }
    loadBanner()
    loadHotSeries()
  }

  /**
   * Holds the last hot-series list; the adapter's converter searches it to find each row's
   * position.
   */
  private var seriesList: List<KeepValueBean> = emptyList()

  /**
   * Zero means no car has been chosen yet.
   */
  private var brandId: Int = 0
  private var seriesId: Int = 0
  private var seriesName = ""
  private var brandName = ""

  /**
   * Sends the residual query for one brand and series; city and province come from the city name
   * saved under "HomeLeftTopCityName", with dataLoader.initCity as the fallback.
   */
  private fun loadResidual(brand_id: String, series_id: String) {
    val cityAndProvId = Data.getCityAndProvId(dataLoader.load(this@KeepValueActivity, "HomeLeftTopCityName", dataLoader.initCity))
    val prov_id = cityAndProvId.main
    // The signed text is province id, city id, brand id and series id joined in that order with no
    // separators; for example, "1", "2", "33" and "4" give "12334" before encryption.
    val sign = Crypt.getEncryptText(this@KeepValueActivity,
      prov_id + cityAndProvId.attach + brand_id + series_id)
    HttpHelper.newRequest(this@KeepValueActivity).url("util/series/query_residual").param("city_id", cityAndProvId.attach)
      .param("prov_id", prov_id).param("brand_id", brand_id).param("series_id", series_id).param("sign", sign)
      .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
      .request(object : HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonObject>>() {
        override fun onSuccess(info: JsonObjectInfo<com.google.gson.JsonObject>?) {
          if (HttpHelper.isSuccess(info)) {
            // isSuccess is relied on to guarantee info is non-null here.
            // The report page reads the reply data as it came, so it is passed on unparsed.
            val data = info!!.data
            startActivity<SimpleWebViewActivity>("jsonString" to JsonUtils.toJson(data),
              "url" to DataLoader.getServerURL() + "/h5pages/H5pages/securityRateReport")
          } else {
            // info may be null here, so msg is read with a safe call and the toast may get null.
            showToast(info?.msg)
          }
        }

        override fun onFailed(msg: String?) {
          super.onFailed(msg)
          showToast(msg)
        }
      })
  }

  /**
   * On an error reply or a failed request the hot section is hidden; on a successful reply it is
   * shown only if the list is non-empty, and an empty list leaves it as the layout had it.
   */
  private fun loadHotSeries() {
    HttpHelper.newRequest(this).url("util/series/hot_series_residual").params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
      .execute(object : HttpHelper.ResultCallback<JsonArrayInfo<KeepValueBean>>() {
        override fun onSuccess(info: JsonArrayInfo<KeepValueBean>?) {
          if (HttpHelper.isSuccess(info)) {
            val data = info!!.data
            seriesList = data
            if (!seriesList.isEmpty()) {
              ll_other.show()
              // A one-column grid that refuses vertical scrolling, so the rows lay out inside the
              // page instead of scrolling on their own.
              rl_other.layoutManager = object : GridLayoutManager(this@KeepValueActivity, 1) {
                override fun canScrollVertically(): Boolean {
                  return false
                }
              }
              otherAdapter.setItems(seriesList)
              rl_other.adapter = otherAdapter
            }
          } else {
            ll_other.hide()
          }
        }

        override fun onFailed(msg: String?) {
          super.onFailed(msg)
          ll_other.hide()
        }
      })
  }

  /**
   * Shows a full-screen focusable popup at the top of icon2's window with the given title and
   * text; the close view is the one wired to dismiss it.
   */
  fun showTipPopup(title: String, text: String) {
    val contentView = LayoutInflater.from(this).inflate(R.layout.car_assess_pop_layout, null)
    val popWindow = PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
      android.view.ViewGroup.LayoutParams.MATCH_PARENT)
    popWindow.isFocusable = true
    popWindow.isOutsideTouchable = false
    popWindow.showAtLocation(icon2, Gravity.TOP, 0, 0)
    val title1 = contentView.findViewById<View>(butterknife.R.id.title) as TextView
    val text1 = contentView.findViewById<View>(butterknife.R.id.text) as TextView
    title1.text = title
    text1.text = text
    contentView.findViewById<View>(R.id.close).setOnClickListener { popWindow.dismiss() }
  }


  /**
   * Built on first use in loadHotSeries; each row shows the series name and its five-year residual
   * value.
   */
  private val otherAdapter by lazy {
    RBAdapter<KeepValueBean>(this).setLayoutId(R.layout.item_keep_value).setConverter(
      object : ItemConverter<KeepValueBean> {
        override fun convert(holder: ViewHolderHelper, item: KeepValueBean) {
          val bean = item
          holder.setText(R.id.tv_series, bean.series_name)
          holder.setText(R.id.tv_rate, bean.series_5years_residual)
          // Finds the item's index by equality: even indexes get #f5f5f5 and odd ones #fafafa, so
          // index 0 is #f5f5f5 and index 1 is #fafafa. If equal beans appear twice, the first
          // match decides.
          for (i in 0 until seriesList.size) {
            if (bean == seriesList[i]) {
              if (i % 2 == 0) {
                (holder.findView(R.id.ll_item) as LinearLayout).setBackgroundColor(Color.parseColor("#f5f5f5"))
              } else {
                (holder.findView(R.id.ll_item) as LinearLayout).setBackgroundColor(Color.parseColor("#fafafa"))
              }
              break
            }
          }
          // A row tap uses the bean's own ids and leaves brandId and seriesId untouched.
          holder.getView().setOnClickListener {
            val brand_id = bean.brand_id
            val series_id = bean.series_id
            loadResidual(brand_id, series_id)
            AnalyticsTracker.reportKeyValueEvent("进入保值率详情页", "来源", "点击其他人都在查")
          }
        }
      }
    )
  }

  /**
   * Requests banners for the "query_residual_rate" position and shows only the first one.
   */
  private fun loadBanner() {
    val params = HashMap<String, String>()
    params["position"] = "query_residual_rate"
    BannerLoader.loadBanners(this, params, {
      val bannerInfos = it.query_residual_rate
      if (bannerInfos != null && !bannerInfos.isEmpty()) {
        val bansnerInfo = bannerInfos[0]
        iv_banner.loadImage(bansnerInfo.image_url, R.drawable.maintenance_banner_moren)
        // With an empty link the image still shows, but no click handler is set.
        if (StringUtils.isEmpty(bansnerInfo.link)) return@loadBanners
        iv_banner.onClick {
          if (bansnerInfo.event != null) {
            bansnerInfo.event.oneZhugeTrack()
          }
          // A need_login value of exactly 1 turns on the login requirement for this route.
          RouteBuilder.create(this@KeepValueActivity).url(bansnerInfo.link).routeWithLogin((bansnerInfo.need_login == 1),
            MiscExtensions.ifElse(bansnerInfo.event?.value == null, null, bansnerInfo.event?.value))
        }
      }
    })
  }
}
