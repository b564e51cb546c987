/*
 * Shows the outcome of one car-model recognition order: it asks the server for the order's detail
 * by order_id, then fills the header, a banner of matched models, a spec list for the model on
 * screen and a paged menu of action buttons. Paging the banner changes currentModel, and the spec
 * list and the config link both read that field, so bindBanner has to set it before either is
 * used. A draggable correction popup is visible only between onStart and onStop and opens the
 * correction screen. The detail reloads on a new intent and on two EventBus events, with the
 * subscription held from onCreate to onDestroy.
 */
package com.ralrevel.toc.module.vin

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.TagInfo
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.JsonUtils
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.component.ImageNoCycleBanner
import com.ralrevel.toc.component.PagerListView
import com.ralrevel.toc.module.vin.correct_vin.CorrectVinActivity
import com.ralrevel.toc.module.vin.correct_vin.DraggablePopup
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.nav.routeWithLogin
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.getStringExtra2
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.postDelayed2
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_vin_result.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class VinResultActivity : BaseActivity() {

	/**
	 * Read from the current intent on each access, so reloads, the correction screen and the config
	 * URL follow any intent set by onNewIntent.
	 */
	private val orderId get() = getStringExtra2("order_id", "")
	/**
	 * Model whose banner page is on screen; stays null until the first successful load binds the
	 * banner.
	 */
	var currentModel: VinRecognizeInfo.ModelListInfo? = null
	/**
	 * Last loaded detail; bindConfigList and bindConfigViewData dereference it with !!, so they
	 * work only after bindVinInfo has stored it.
	 */
	private var vinInfo: VinRecognizeInfo? = null
	/**
	 * Created at the end of onCreate; onStart and onStop rely on it being set.
	 */
	private lateinit var correction: DraggablePopup


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_vin_result)
		setupTitleBar("查询结果", R.drawable.left_arrow, R.drawable.share_h)
		loadingDialog = LoadingDialog(this)
		icon1.onClick { finish() }
		loadDetail()
		// The check prevents a second register call, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this)
		}

		correction = DraggablePopup().setOnClickListener(View.OnClickListener {
			Tracker().putParam("来源", "车型识别结果页").onEvent("有奖纠错按钮")
			// The VIN comes straight from the intent extra, and the order id comes from the
			// getter, so both follow the latest intent.
			startActivity<CorrectVinActivity>("vin" to intent.getStringExtra("vin"), "order_id" to orderId)
		}).attach(this)
	}

	override fun onStart() {
		super.onStart()
		correction.show()
	}

	override fun onStop() {
		correction.dismiss()
		super.onStop()
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// Must come before loadDetail so the orderId getter reads the new intent's order_id.
		setIntent(intent)
		loadDetail()
	}


	/**
	 * Shows the loading dialog and requests the detail with order_id plus the shared app
	 * parameters; the callbacks below decide whether the popup may show and whether the screen is
	 * rebound.
	 */
	private fun loadDetail() {
		loadingDialog.show()
		HttpHelper.newRequest(this)
				.addParam("order_id", orderId)
				.addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
				.path("api/inception/order_authorized/vin_recognize_detail")
				.enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<VinRecognizeInfo>>() {
					override fun onSuccess(info: JsonObjectInfo<VinRecognizeInfo>?) {
						// Any server reply re-enables the popup, including one whose code is not a
						// success.
						correction.setDismissed(false)
						loadingDialog.dismiss()
						// On a non-success code the server message is shown as a toast, and
						// whatever was bound before stays on screen.
						if (!HttpHelper.isSuccess(info)) {
							showToast(info?.msg)
							return
						}
						bindVinInfo(info!!.data)
					}

					override fun onFailed(msg: String?) {
						// A transport failure marks the popup as dismissed before the toast is
						// shown.
						correction.setDismissed(true)
						super.onFailed(msg)
						showToast(msg)
						loadingDialog.dismiss()
					}
				})
	}

	/**
	 * vinInfo is stored first because bindBanner calls bindConfigList, which reads it.
	 */
	private fun bindVinInfo(info: VinRecognizeInfo) {
		vinInfo = info
		lottie_guide.setVisible(info.modelList.size > 1)
		// Several matched models: play the swipe guide briefly, then hide it
		if (info.modelList.size > 1) {
			lottie_guide.playAnimation()
			// After 2500 ms the guide animation is cancelled and the view hidden, so it only hints
			// once per load.
			postDelayed2(2500) {
				findViewById<LottieAnimationView>(R.id.lottie_guide).cancelAnimation()
				findViewById<LottieAnimationView>(R.id.lottie_guide).hide()
			}
		}
		tv_vin!!.text = info.vin
		// The count label and its arrow appear only for more than one verified model; for example,
		// a verifyModelCount of 3 shows "已匹配3款车型".
		findViewById<TextView>(R.id.tv_model_num).setVisible(info.verifyModelCount > 1)
		findViewById<View>(R.id.v_arrow).setVisible(info.verifyModelCount > 1)
		if (info.verifyModelCount > 1) {
			findViewById<TextView>(R.id.tv_model_num).text = "已匹配${info.verifyModelCount}款车型"
		}
		findViewById<TextView>(R.id.tv_model_num).onClick {
			AnalyticsTracker.reportKeyValueEvent("车型识别-配置选车", "来源", "结果页点击已匹配X款车型")
			// Passes verifyModelIds unchanged so the selection screen can offer the same matches.
			startActivity<VinSelectModelActivity>("models" to info.verifyModelIds, "vin" to info.vin, "order_id" to orderId)
		}
		bindBanner(info)
		bindMenu(info)

		findViewById<LinearLayout>(R.id.ll_config).onClick {
			// Does nothing while no model has been bound yet.
			currentModel?.let {
				MobclickAgent.onEvent(this@VinResultActivity, "click_vin_peizhi")
				AnalyticsTracker.reportKeyValueEvent("车型识别查看车辆配置", "来源", "查询结果页")
				var url = "${DataLoader.getServerURL()}/modelConfigure/modelConfigure/for_c?modelId=${currentModel!!.modelId}"
				// With one verified model the URL carries only modelId; with two or more it also
				// carries the match ids, the VIN and the order id.
				if (info.verifyModelCount > 1) {
					url += "&matchModelIds=${info.verifyModelIds}&vin=${info.vin}&orderId=${orderId}"
				}
				startActivity<SimpleWebViewActivity>("url" to url)
			}
		}

		icon2.onClick {
			Tracker().putParam("操作", "车型识别").onEvent("车型识别报告页分享")
			// Sharing is skipped when the response has no share block.
			info.share?.let {
				ShareUtils.shareWebLinkDefault(this@VinResultActivity, it.url, it.title, info.brandImg, it.content)
			}
		}

	}

	/**
	 * modelList must hold at least one entry, because page 0 becomes currentModel before the
	 * banner is set.
	 */
	private fun bindBanner(b: VinRecognizeInfo) {
		currentModel = b.modelList[0]
		bindConfigList()
		findViewById<ImageNoCycleBanner>(R.id.no_cycle_banner).setBanner(b)
		findViewById<ImageNoCycleBanner>(R.id.no_cycle_banner).setPageChangeListener(object : ImageNoCycleBanner.PageChangeListener {
			override fun onPageChanged(pos: Int) {
				// pos is used directly as an index into modelList, so banner pages are taken to
				// follow the list order.
				currentModel = b.modelList[pos]
				bindConfigList()
			}
		})
	}


	/**
	 * Rebuilds the rows in a fixed order with the accuracy row first; each text field is added
	 * only when it is non-null and non-empty, and the price only when above 0 (12.5 becomes
	 * "12.5万"). A fresh adapter replaces the old one on every page change.
	 */
	private fun bindConfigList() {
		val list = arrayListOf<TagInfo>()
		vinInfo!!.accuracyMsg?.let {
			if (it.isNotEmpty())
				list.add(TagInfo("精准度", it))
		}
		currentModel!!.apply {
			if (modelPrice > 0) {
				list.add(TagInfo("厂家指导价", "${modelPrice}万"))
			}
			carStruct?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("车身结构", carStruct))
			}
			level?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("级别", level))
			}
			gearName?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("变速箱", gearName))
			}
			engine?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("发动机", engine))
			}
			modelLiter?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("排量", modelLiter))
			}
			dischargeStandard?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("排放标准", dischargeStandard))
			}
			fuelType?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("燃油类型", fuelType))
			}
			marketDate?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("上市时间", marketDate))
			}
			stopMakeYear?.let {
				if (it.isNotEmpty())
					list.add(TagInfo("停产年份", stopMakeYear))
			}


		}
		lv_result.adapter = SimpleListAdapter<TagInfo>(this).setLayoutId(R.layout.item_car_model_result)
				.setConverter(this::bindConfigViewData)
				.setItems(list)
	}


	/**
	 * Only the accuracy row shows the info icon. Its value is green when isManual is true and
	 * orange otherwise.
	 */
	private fun bindConfigViewData(holder: ViewHolderHelper, info: TagInfo) {
		holder.setText(R.id.tv_type, info.type)
		holder.setText(R.id.tv_value, info.value)
		val vIcon = holder.findView<View>(R.id.v_icon)
		val tvValue = holder.findView(R.id.tv_value) as TextView
		// Matches on the same label text that bindConfigList uses for the accuracy row.
		if (info.type == "精准度") {
			vIcon.show()
			vinInfo!!.apply {
				if (isManual) {
					tvValue.textColorResource = R.color.green_23cd77
				} else {
					tvValue.textColorResource = R.color.yellow_ff6600
				}
			}
		} else {
			vIcon.hide()
		}
		// The listener is set on every row's icon, but only the accuracy row's icon is visible to
		// tap.
		vIcon.onClick {
			BaseDialogBuilder(this@VinResultActivity).setTitle("精准度说明").setCancelable(false)
					.hideButtons()
					.setMessageGravity(Gravity.CENTER)
					.setMessage("厂方数据：通过各厂商的车架号规则匹配\n人工校验：通过汇驾人工校验，得到唯一精准结果")
					.setPositiveText("我知道了")
					.create().show()
		}
	}


	/**
	 * Lays the buttons out as one row of four per page. Buttons with clickable == 1 get dark text
	 * and route through the login check; all others get gray text and no action.
	 */
	private fun bindMenu(info: VinRecognizeInfo) {
		find<PagerListView<VinRecognizeInfo.ButtonInfo>>(R.id.plv_menu).setRows(1).setColumns(4).setDatas(info.detailButton)
				.setPlaceholderRes(R.drawable.selector_use_car_service_indicator)
				.setIndicatorMargins(2f, 0f, 2f, 0f)
				.setItemLayoutRes(R.layout.item_vin_result_menu)
				.setBindViewData { item, holder ->
					val tvTag = holder.getView(R.id.tv_title) as TextView
					tvTag.text = item.title
					tvTag.setTextColor(if (item.clickable == 1) ContextCompat.getColor(this, R.color.gray_333333) else ContextCompat.getColor(this, R.color.text4))

					(holder.getView(R.id.iv_icon) as ImageView).loadCircleImage(item.icon)
					if (item.clickable == 1) {
						holder.itemView.setOnClickListener {
							item.event?.oneZhugeTrack()
							RouteBuilder.from(this@VinResultActivity).link(item.link).routeWithLogin(item.needLogin)
						}
					} else {
						// Clears any listener left from a clickable item this holder showed
						// before.
						holder.itemView.setOnClickListener(null)
					}
				}.refresh()
	}


	// Reloads when a push reports that manual verification of this order succeeded
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun receivedMsg(event: EventHolder.EventType) {
		when (event) {
			EventHolder.EventType.MESSAGE_COUNT -> {
				// A value of any other type casts to null and the event is ignored. Key "b" holds
				// the push type, and "c" holds JSON whose order_id is read.
				val map = event.value as? HashMap<String, String>
				map?.apply {
					if ("C2C_VIN_MANUAL_VERIFY_SUCC" == get("b")) {
						val msgOrderId = JsonUtils.getString2(map["c"], "order_id")
						// A push with no order id, or one for a different order, does not trigger
						// a reload.
						if (msgOrderId.isNullOrEmpty() || msgOrderId != orderId)
							return
						loadDetail()
					}
				}
			}
			else -> Unit
		}

	}

	/**
	 * Every EventType reaches both subscribers; this one reloads only for REFRESH_VIN_RESULT, with
	 * no order check.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun fromManual(event: EventHolder.EventType) {
		when (event) {
			EventHolder.EventType.REFRESH_VIN_RESULT -> {
				loadDetail()
			}
			else -> Unit
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Unregisters only if still registered, mirroring the guard in onCreate.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this)
	}
}
