/*
 * Shows a weekly prize-draw page: it loads the current draw, past draws and the user's tickets
 * from the server, then fills the header, the prize card and a horizontal list of past draws.
 * Claiming a ticket goes through receivePrize, which can start from the receive button, after a
 * login-triggered reload, or on resume after a share. Three flags shared by these paths
 * (pendingReceive, pendingShareReceive, resultShown) decide when a claim runs and when the
 * previous draw's result dialog may appear. Every claim path ends in finishPendingReceive, which
 * is what releases the deferred result dialog.
 */
package com.ralrevel.toc.module.onePiece

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.GradationScrollView
import com.privetor.component.ItemColorDecoration
import com.privetor.component.NetHintView
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.onePiece.OnePieceBean
import com.privetor.data.onePiece.OnePieceTicketBean
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.UiHelper
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.application.ClientInfo
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.ReportableEvent
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.loadRoundedImage
import com.ralrevel.toc.util.show
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_one_piece.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class OnePieceActivity : NoFragmentActivity() {

    /**
     * Null until the first successful load with non-null data; the click handlers, share link and
     * adapters dereference it with !!, so they rely on a load having already succeeded.
     */
    private var onePieceBean: OnePieceBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_piece)
        UiHelper.setStatusBarColor2(this, Color.parseColor("#4b5899"))
        val gView = findViewById<GradationScrollView>(R.id.scroll)
        // Fades the header in over the first 150 px of scroll; for example y = 75 gives alpha (75
        // / 150 * 255) = 127, half-transparent white. The title text and the dark status bar only
        // appear once the header is fully opaque (y above 150).
        gView.setScrollViewListener(object : GradationScrollView.ScrollListener {
            override fun onScrollChanged(scrollView: GradationScrollView?, x: Int, y: Int, oldX: Int, oldY: Int) {
                when {
                    y <= 0 -> {
                        findViewById<TextView>(R.id.tv_title).hide()
                        UiHelper.setStatusBarColor2(this@OnePieceActivity, Color.parseColor("#4b5899"))
                        findViewById<RelativeLayout>(R.id.ll_header).setBackgroundColor(Color.argb(0, 255, 255, 255))

                    }
                    (y in 1..150) -> {
                        findViewById<RelativeLayout>(R.id.ll_header).setBackgroundColor(Color.argb((y.toFloat() / 150 * 255).toInt(), 255, 255, 255))
                        findViewById<TextView>(R.id.tv_title).hide()
                    }
                    else -> {
                        findViewById<TextView>(R.id.tv_title).show()
                        UiHelper.setStatusBarBlack(this@OnePieceActivity)
                        findViewById<RelativeLayout>(R.id.ll_header).setBackgroundColor(Color.argb(255, 255, 255, 255))
                    }
                }


            }

        })
        icon1.onClick { finish() }
        tv_share.onClick {
            AnalyticsTracker.reportKeyValueEvent("每周夺宝邀请好友", "操作", "点击邀请好友提高中奖率按钮");
            shareActivity(true)
        }
        tv_share1.onClick {
            AnalyticsTracker.reportKeyValueEvent("每周夺宝邀请好友", "操作", "点击邀请好友按钮");
            shareActivity(false)
        }
        tv_receive.onClick {
            AnalyticsTracker.reportKeyValueEvent("点击领取抽奖码", "来源", "每周夺宝页面");
            // A signed-in user claims at once. Otherwise login runs first, and its callback sets
            // pendingReceive and reloads, so renderData performs the claim against fresh data.
            if (isAppReady()) {
                receivePrize(onePieceBean!!.activity_info.id, false);
            } else {
                LoginManager.startLogin(this@OnePieceActivity, object : ReportableEvent() {
                    override fun run() {
                        pendingReceive = true;
                        loadData();
                    }

                }, "每周夺宝领取抽奖码");
            }
        }
        // The error view's retry repeats the whole page load rather than a single request.
        netView.setBadReloadClick {
            loadData()
        }
        loadData()
    }


    // Set after logging in from the receive button; the ticket is claimed once the data has reloaded
    private var pendingReceive = false

    // Set when sharing starts; a ticket is claimed when the activity resumes
    private var pendingShareReceive = false

    /**
     * Only one request feeds the page; on a server-side failure or a network failure the error
     * view and the title are shown. A success with null data hides the error view but renders
     * nothing.
     */
    private fun loadData() {
        netView.showLoading()
        HttpHelper.newRequest(this)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("lottery_activity/index")
                .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<OnePieceBean>>() {
                    override fun onSuccess(info: JsonObjectInfo<OnePieceBean>?) {
                        if (HttpHelper.isSuccess(info)) {
                            findViewById<TextView>(R.id.tv_title).hide()
                            netView.hide()
                            onePieceBean = info!!.data
                            if (onePieceBean != null) {
                                renderData()
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_title).show()
                            netView.showBadNetView()

                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        netView.showBadNetView()
                        findViewById<TextView>(R.id.tv_title).show()
                    }
                })
    }

    private fun renderData() {
        if (onePieceBean!!.has_activity == 1) {
            ll_no_prize.hide()
            ll_prize.show()
            tv_number.text = "(" + onePieceBean!!.activity_info.period + ")"
            val width = UiHelper.getDisplayMetrics(this).widthPixels - 180
            // The image height is three quarters of the width, computed in integer arithmetic
            // before the 0.5f is added; for example a 1080 px screen gives width 900 and height
            // 675.
            iv_prize.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (0.5f + 3 * width / 4).toInt())
            iv_prize.loadRoundedImage(onePieceBean!!.activity_info.award_image, 4f)
            tv_award_number.text = "奖品数量 " + onePieceBean!!.activity_info.award_count
            tv_desc.text = onePieceBean!!.activity_info.award
            // An empty my_ticket means the user holds no ticket for this draw yet. This is also
            // where a claim deferred by login finally runs, and only if the reloaded data still
            // shows no ticket.
            if (StringUtils.isEmpty(onePieceBean!!.activity_info.my_ticket)) {
                tv_receive.show()
                ll_my_prize.hide()
                if (pendingReceive) {
                    receivePrize(onePieceBean!!.activity_info.id, false);
                }
            } else {
                tv_receive.hide()
                ll_my_prize.show()
                // The user already has a ticket, so any deferred claim is dropped instead of
                // requesting a second one.
                pendingReceive = false
                // my_ticket is a comma-separated list; one entry shows the share button that
                // claims after sharing, and two entries show both numbers with the plain share
                // button. The second entry is read only when the split gives more than one part.
                val prizes = onePieceBean!!.activity_info.my_ticket.split(",")
                tv_prize_number1.text = prizes[0]
                if (prizes.size == 1) {
                    tv_share.show()
                    tv_share1.hide()
                    tv_prize_number2.hide()
                } else {
                    tv_share.hide()
                    tv_share1.show()
                    tv_prize_number2.show()
                    tv_prize_number2.text = prizes[1]
                }
            }
            tv_time.text = "开奖时间 " + onePieceBean!!.activity_info.run_time
        } else {
            ll_no_prize.show()
            ll_prize.hide()
            // With no running draw there is nothing to claim, so a deferred claim is cancelled and
            // the result check below can run.
            pendingReceive = false
        }
        val tickets = onePieceBean!!.preview_activity
        if (tickets.isEmpty()) {
            ll_old_prize.hide()
        } else {
            ll_old_prize.show()
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            hl_prize.layoutManager = layoutManager
            otherAdapter.setItems(tickets)
            hl_prize.adapter = otherAdapter
        }
        // While a claim is pending the result dialog is held back; finishPendingReceive calls
        // checkPreviewResult once the claim flow ends, so the two dialogs do not open together.
        if (!pendingReceive) {
            checkPreviewResult();
        }
    }

    /**
     * Keeps the previous draw's result dialog to one showing per activity instance, even though
     * reloads call checkPreviewResult again.
     */
    private var resultShown = false;

    private fun checkPreviewResult() {
        if (resultShown) {
            return;
        }
        val result = onePieceBean!!.preview_activity_result_notify
        // A dialog appears only when the server sets show to 1 and win is 0 (lose) or 1 (win); any
        // other win value shows nothing and leaves resultShown false.
        if (result != null && result.show == 1) {
            when (result.result.win) {
                0 -> {
                    showLoseDialog();
                }
                1 -> {
                    showWinDialog();
                }
            }
        }
    }

    /**
     * Common end point of every claim path: success after the ticket dialog closes, a null ticket,
     * a server error or a network failure. It does nothing unless a login-deferred claim was
     * pending.
     */
    private fun finishPendingReceive() {
        if (pendingReceive) {
            pendingReceive = false
            checkPreviewResult()
        }
    }

    private fun showLoseDialog() {
        resultShown = true;
        com.privetor.util.BaseDialogBuilder(this).setTitle("很遗憾").setMessage("第${onePieceBean!!.preview_activity_result_notify.result.period}活动未中奖。新的一期活动开始了，快来试试手气吧！")
                .hideButtons().create().show();
    }

    private fun showWinDialog() {
        resultShown = true;
        com.privetor.util.BaseDialogBuilder(this).setTitle("恭喜您").setMessage("第${onePieceBean!!.preview_activity_result_notify.result.period}活动已中奖，示例平台客服会及时联系您发放奖品。新的一期活动开始了，快来试试手气吧！")
                .hideButtons().create().show();
    }

    private val otherAdapter: RBAdapter<OnePieceBean.PreviewActivityBean> by lazy {

        RBAdapter<OnePieceBean.PreviewActivityBean>(this)
                .setLayoutId(R.layout.item_preview_prize)
                .setConverter(object : ItemConverter<OnePieceBean.PreviewActivityBean> {
                    // Binds one past-draw card: name, period and round image, then the in-progress
                    // marker, then the winners label and click action.
                    override fun convert(holder: ViewHolderHelper, item: OnePieceBean.PreviewActivityBean) {
                        holder.setText2(R.id.tv_preview_name, item.award)
                        holder.setText2(R.id.tv_preview_time, item.period)
                        val imageView = holder.findView(R.id.iv_preview) as ImageView
                        imageView.loadCircleImage(item.award_image)
                        // The last iteration decides the marker, so it ends up visible only on a
                        // card equal (by award, image and period) to the last element of
                        // preview_activity. For example, with three entries a card matching entry
                        // 2 is hidden at indices 0 and 1 and shown at index 2.
                        for (index in onePieceBean!!.preview_activity.indices) {
                            if (onePieceBean!!.preview_activity[index].award == item.award
                                    && onePieceBean!!.preview_activity[index].award_image == item.award_image
                                    && onePieceBean!!.preview_activity[index].period == item.period) {
                                if (index == (onePieceBean!!.preview_activity.size - 1)) {
                                    holder.findView<View>(R.id.iv_ing).show()
                                    continue
                                }
                            }
                            holder.findView<View>(R.id.iv_ing).hide()
                        }

                        // A non-empty winners list means the draw is over, so the card opens the
                        // winners dialog; otherwise it is labelled as not yet drawn and opens the
                        // waiting dialog.
                        if (item.winners.isNotEmpty()) {
                            holder.setText2(R.id.tv_winner, "查看中奖名单 >")
                            holder.view.setOnClickListener {
                                AnalyticsTracker.reportKeyValueEvent("汽车锦鲤-查看中奖名单", "来源", "汽车锦鲤页面");
                                showWinners(item.winners)
                            }
                        } else {
                            holder.setText2(R.id.tv_winner, "待开奖")
                            holder.view.setOnClickListener { showWaitDialog() }
                        }
                    }

                })

    }

    private fun showWaitDialog() {
        com.privetor.util.BaseDialogBuilder(this).setMessage("即将开奖，请耐心等待。").hideButtons().setCancelable(false).create().show()
    }

    /**
     * Created once and reused by every winners dialog; each call to showWinners replaces its
     * items.
     */
    private val winnerAdapter: RBAdapter<OnePieceBean.PreviewActivityBean.WinnerBean> by lazy {

        RBAdapter<OnePieceBean.PreviewActivityBean.WinnerBean>(this)
                .setLayoutId(R.layout.item_winners)
                .setConverter(ItemConverter<OnePieceBean.PreviewActivityBean.WinnerBean> { holder, item ->
                    holder.setText2(R.id.tv_name, item.user)
                    holder.setText2(R.id.tv_ticket, item.ticket)
                })

    }

    /**
     * The shared link carries the current lottery id. onStart records whether this share should
     * earn a ticket, and onResume acts on it when the user comes back. The flag is set when
     * sharing starts, whatever the outcome, so a cancelled share still leads to a claim on resume.
     */
    private fun shareActivity(receiveAfterShare: Boolean) {
        ShareUtils.shareWebLinkWithResId(this
                , DataLoader.getServerURL() + "/h5pages/H5pages/getPrizeShare294?lottery_id=" + onePieceBean!!.activity_info.id
                , "您有一个抽奖码还未领取~"
                , resources.getIdentifier("one_piece_share_icon", "drawable", this.packageName)
                , "示例平台正在寻找汽车锦鲤，快来参与，免费赢汽车用品大礼包！"
                , object : ShareUtils.ShareListener(this) {
            override fun onStart(share_media: SHARE_MEDIA?) {
                pendingShareReceive = receiveAfterShare
            }

            override fun onError(media: SHARE_MEDIA?, t: Throwable?) {
                ToastUtil.showToast(this@OnePieceActivity, "分享失败")
            }

            override fun onCancel(media: SHARE_MEDIA?) {

            }

            override fun onResult(media: SHARE_MEDIA?) {

            }
        })
    }

    /**
     * The flag is cleared before the request, so later resumes do not claim again.
     */
    override fun onResume() {
        super.onResume()
        if (pendingShareReceive) {
            pendingShareReceive = false;
            receivePrize(onePieceBean!!.activity_info.id, true);
        }
    }

    /**
     * The receive button stops taking clicks until a response or failure arrives, so repeated taps
     * cannot send overlapping claims.
     */
    private fun receivePrize(lottoryId: String, fromShare: Boolean) {
        tv_receive.isClickable = false;
        HttpHelper.newRequest(this)
                .addParam("lottery_id", lottoryId)
                .addParam("device_token", ClientInfo.getDeviceId())
                .setParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("lottery_activity_authorized/get_ticket")
                .enqueue(object : HttpHelper.ResultCallback<JsonObjectInfo<OnePieceTicketBean>>() {
                    override fun onSuccess(info: JsonObjectInfo<OnePieceTicketBean>?) {
                        tv_receive.isClickable = true;
                        if (HttpHelper.isSuccess(info)) {
                            // With data, the ticket dialog takes over and calls
                            // finishPendingReceive on dismiss; with null data the flow ends here
                            // directly.
                            info!!.data?.let { showTicketDialog(it, fromShare) } ?: finishPendingReceive()
                        } else {
                            showToast(info?.msg)
                            finishPendingReceive()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        tv_receive.isClickable = true;
                        finishPendingReceive()
                    }
                })
    }

    /**
     * A fresh dialog view is inflated on each call, so the divider decoration is added to a new
     * RecyclerView each time and does not stack up.
     */
    private fun showWinners(winners: List<OnePieceBean.PreviewActivityBean.WinnerBean>) {
        val view = View.inflate(this@OnePieceActivity, R.layout.dialog_award_list, null)
        val recycler = view!!.findViewById<RecyclerView>(R.id.list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL;
        recycler.layoutManager = layoutManager;
        winnerAdapter.setItems(winners)
        recycler.adapter = winnerAdapter
        recycler.addItemDecoration(ItemColorDecoration(this.dip(8f), Color.WHITE));
        BaseDialogBuilder(this).setContentView(view).hideButtons().setCancelable(false).create().show()
    }

    /**
     * The dialog cannot be cancelled, and its dismiss listener updates the prize card without
     * reloading the page. When the claim came from sharing, the dialog title text changes to
     * report the share.
     */
    private fun showTicketDialog(ticketBean: OnePieceTicketBean, fromShare: Boolean) {
        val view = View.inflate(this@OnePieceActivity, R.layout.layout_dialog_ticket, null)
        view.findViewById<TextView>(R.id.tv_ticket).text = ticketBean.ticket;
        if (fromShare) {
            view.findViewById<TextView>(com.branerio.imlib.R.id.tv_title).text = "分享成功，新获得的抽奖码为"
        }
        BaseDialogBuilder(this).setContentView(view).hideButtons().setCancelable(false).setDismissListener {
            tv_receive.hide()
            ll_my_prize.show()
            // show_share equal to 1 means this is the user's only ticket, so the share-to-claim
            // button stays; otherwise all_ticket is split and its first two entries are shown. The
            // second entry is read without checking the size of the split.
            if (ticketBean.show_share == 1) {
                tv_share.show()
                tv_share1.hide()
                tv_prize_number2.hide()
                tv_prize_number1.text = ticketBean.ticket
            } else {
                tv_share.hide()
                tv_share1.show()
                tv_prize_number2.show()
                val prizes = ticketBean.all_ticket.split(",")
                tv_prize_number1.text = prizes[0]
                tv_prize_number2.text = prizes[1]
            }
            finishPendingReceive()

        }.create().show()
    }

}
