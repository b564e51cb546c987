/*
 * Shows one points-market item: on every resume it fetches the item by the intent's "id", then
 * fills in the image, name, cost and HTML description, and sets the submit button by status. An
 * exchange goes from the confirm dialog through login, a blacklist check and a points comparison.
 * Type 1 items continue to address entry. Other types post the exchange here and reload the detail
 * when the success dialog closes. exchangePending carries a confirmed exchange across a login that
 * had not finished, so the next load with status 1 resumes it.
 */
package com.ralrevel.toc.module.integral

import android.view.Gravity
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.DrawableTextView
import com.privetor.component.NetHintView
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.ExChangeInfo
import com.privetor.data.integral.GoodsDetailInfo
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.UiHelper
import com.ralrevel.toc.helper2.BlackListChecker
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class GoodsDetailActivity : NewBaseActivity() {
    /**
     * Set when the user confirmed but the login flag was still false. It is used up by
     * updateButton on the next status-1 bind and cleared when a load fails.
     */
    private var exchangePending = false

    override fun getLayoutResId() = R.layout.activity_goods_detail

    override fun onContentReady() {
        val title = intent.getStringExtra("title")
        // Falls back to the default title when the "title" extra is missing or empty.
        setupTitleBar(if (StringUtils.isEmpty(title)) "商品详情" else title, R.drawable.left_arrow, 0)

        val rightBtn = findViewById<ImageButton>(R.id.icon1)
        rightBtn.onClick { finish() }

        val netView = findViewById<NetHintView>(R.id.netView)
        // The hint view's reload button repeats the same detail request.
        netView.setBadReloadClick { loadGoodsDetail() }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onContentReady refreshes status and score each time the
        // screen comes back from login, address entry or the exchange list, which is what lets a
        // pending exchange resume.
        loadGoodsDetail()
    }

    private fun loadGoodsDetail() {
        val id = intent.getStringExtra("id")
        HttpHelper.newRequest(this)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .param("id", id)
            .path("score/market/good_detail")
            .get(object : HttpHelper.ResultCallback<JsonObjectInfo<GoodsDetailInfo>>() {
                override fun onSuccess(obj: JsonObjectInfo<GoodsDetailInfo>?) {
                    handleDetail(obj)
                }

                private fun handleDetail(info: JsonObjectInfo<GoodsDetailInfo>?) {
                    // On a failed result, the error view replaces the content and any pending
                    // exchange is dropped, so it cannot fire on a later load.
                    if (!HttpHelper.isSuccess(info)) {
                        exchangePending = false
                        findViewById<NetHintView>(R.id.netView).showBadNetView()
                        return
                    }
                    bindInfo(info!!.data)
                }

                override fun onFailed(msg: String?) {
                    findViewById<NetHintView>(R.id.netView).showBadNetView()
                    exchangePending = false
                }
            })
    }

    private fun updateButton(info: GoodsDetailInfo) {
        when (info.status) {
            // Status 1 means the item can be exchanged. The click listener is attached again on
            // every bind, so it captures the latest info and its cost and score.
            1 -> { // 可兑换
                with(findViewById<TextView>(R.id.tv_submit)) {
                    text = "立即兑换"
                    isClickable = true
                }
                findViewById<TextView>(R.id.tv_submit).setBackgroundColor(resources.getColor(R.color.orange))
                findViewById<TextView>(R.id.tv_submit).onClick {
                    BaseDialogBuilder(this@GoodsDetailActivity)
                        .setMessage("确定要消耗" + info.cost + "积分兑换此商品吗？")
                        .setMessageGravity(Gravity.CENTER)
                        .setCancelable(false)
                        .setPositiveListener {
                            // If the login flag is set inside the callback, the exchange goes on
                            // now. If not, it is remembered and retried on the next successful
                            // load.
                            LoginManager.requireLogin(this@GoodsDetailActivity) {
                                if (LoginManager.getLoginFlag()) {
                                    checkAndExchange(info)
                                } else {
                                    exchangePending = true
                                }
                            }
                        }
                        .create()
                        .show()
                }
                // Only status 1 consumes the pending flag. Statuses 2 and 3 leave it unchanged,
                // and the button stays unclickable.
                if (exchangePending) {
                    checkAndExchange(info)
                    exchangePending = false
                }
            }
            // Sold out: disabled with the grey text4 background.
            2 -> { // 已抢光
                with(findViewById<TextView>(R.id.tv_submit)) {
                    text = "已抢光"
                    isClickable = false
                }
                findViewById<TextView>(R.id.tv_submit).setBackgroundColor(resources.getColor(R.color.text4))
            }
            // Per-user exchange limit reached: disabled the same way.
            3 -> { // 已兑换上限
                with(findViewById<TextView>(R.id.tv_submit)) {
                    text = "已达兑换上限"
                    isClickable = false
                }
                findViewById<TextView>(R.id.tv_submit).setBackgroundColor(resources.getColor(R.color.text4))
            }
        }
    }

    private fun bindInfo(info: GoodsDetailInfo) {
        when (info.type) {
            // One tracking event per known type. Any other type value records nothing.
            1 -> Tracker().putParam("商品类型", "实物商品").onEvent("进入积分商城商品详情页")
            2 -> Tracker().putParam("商品类型", "虚拟商品").onEvent("进入积分商城商品详情页")
            3 -> Tracker().putParam("商品类型", "易达优惠券").onEvent("进入积分商城商品详情页")
        }

        findViewById<NetHintView>(R.id.netView).hide()

        val layoutParams = findViewById<ImageView>(R.id.iv_icon).layoutParams
        // Height is width × 562 / 750. Integer division runs before 0.5 is added, so a 1080 px
        // width gives 606960 / 750 = 809, then 809.5, which truncates to 809.
        layoutParams.height = (UiHelper.getDisplayMetrics(this).widthPixels * 562 / 750 + 0.5f).toInt()
        findViewById<ImageView>(R.id.iv_icon).layoutParams = layoutParams
        findViewById<ImageView>(R.id.iv_icon).loadCircleImage(info.big_pic)

        findViewById<TextView>(R.id.tv_title).text = info.name
        
        with(findViewById<DrawableTextView>(R.id.dt_point)) {
            text = info.cost.toString()
        }

        // Wraps the server's description HTML in a page that stretches images and iframes to full
        // width, forces paragraph text style and disables zoom via the viewport tag.
        val content = "<html><head><meta charset=\"utf-8\"/>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, " +
            "maximum-scale=1,user-scalable=0\"/><style>*{margin-left:0;padding-left:0;" +
            "margin-left:0;padding-left:0;} " +
            "img,iframe{width:100% !important;height:auto;} " +
            "p,span{color:#666 !important; font-size:14px !important;" +
            "line-height:1 !important;font-family: -apple-system,Helvetica,sans-serif;}" +
            "</style></head><body>" +
            info.desc +
            "</body></html>"
        findViewById<WebView>(R.id.goods_detail).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        // The button is set last, after every view for this response has been bound.
        updateButton(info)
    }

    private fun checkAndExchange(info: GoodsDetailInfo) {
        // A blacklisted user is sent to BlackListActivity and nothing is exchanged. Otherwise the
        // user's total score from the detail response must be at least the cost; for example,
        // score 500 against cost 500 passes.
        BlackListChecker.checkBlackList(this, "goods_exchange") { isBlack ->
            if (isBlack) {
                startActivity<BlackListActivity>()
                return@checkBlackList
            }
            if (info.user_total_score >= info.cost) {
                exchangeGoods(info)
            } else {
                showToast("积分不足，快去赚积分吧！")
            }
        }
    }

    private fun exchangeGoods(info: GoodsDetailInfo) {
        when (info.type) {
            1 -> Tracker().putParam("商品类型", "实物商品").onEvent("点击立即兑换")
            2 -> Tracker().putParam("商品类型", "虚拟商品").onEvent("点击立即兑换")
            3 -> Tracker().putParam("商品类型", "易达优惠券").onEvent("点击立即兑换")
        }

        // No exchange request is sent here for type 1: the id is passed on to
        // ReceiveAddressActivity.
        if (info.type == 1) { // 实物
            startActivity<ReceiveAddressActivity>("id" to info.id)
        } else { // 虚拟
            HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("good_id", info.id)
                .path("score/User_authorized/exchange")
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<ExChangeInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<ExChangeInfo>?) {
                        handleExchange(obj)
                    }

                    private fun handleExchange(info1: JsonObjectInfo<ExChangeInfo>?) {
                        if (HttpHelper.isSuccess(info1)) {
                            val data = info1!!.data
                            // The exchange code is shown in the message only when the response
                            // carries a non-empty code.
                            val msg = if (StringUtils.isNotEmpty(data.code)) {
                                "兑换码【" + data.code + "】，您可以到“积分商城-我的兑换”中查看商品！"
                            } else {
                                "您可以到“积分商城-我的兑换”中查看商品！"
                            }
                            BaseDialogBuilder(this@GoodsDetailActivity)
                                .setTitle("兑换成功")
                                .setMessage(msg)
                                .setPositiveText("前往查看")
                                .setCancelable(false)
                                .setPositiveListener { startActivity<MyChangeActivity>() }
                                .setDismissListener { loadGoodsDetail() }
                                .create()
                                .show()
                        } else {
                            // The toast shows the server's message; it is null when the whole
                            // result is null.
                            showToast(info1?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // The base handling runs first, then the failure message is shown as a
                        // toast.
                        super.onFailed(msg)
                        showToast(msg)
                    }
                })
        }
    }
}
