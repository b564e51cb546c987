/*
 * Runs the daily sign-in screen. It shows a row of streak days, the point total, a progress bar
 * and a task list, all filled from one signin_rule GET. On create it either POSTs a sign-in first,
 * which is the default when the auto_signin extra is absent, or loads the rules directly. The
 * sign-in callback calls loadSignRule on success, rejection and failure alike, so the screen is
 * always redrawn from the server afterwards. The streak row reads the current streak from the rule
 * list's view tag, which loadSignRule sets before giving the adapter its data. skipRefresh stops
 * onStart from reloading on the first start and lets it reload on later starts.
 */
package com.ralrevel.toc.module.integral

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.ItemColorDecoration
import com.privetor.component.NetHintView
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.RegisterInfo
import com.privetor.data.integral.SigninJifenInfo
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.nav.RouteBuilder
import com.ralrevel.toc.util.decorate
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.makeInvisible
import com.ralrevel.toc.util.show
import com.ralrevel.toc.util.toStyledText
import org.jetbrains.anko.dip

/**
 * 签到页面
 */
class SignInActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        setupTitleBar("", R.drawable.left_arrow, 0)
        // The left title icon closes the screen.
        findViewById<ImageButton>(R.id.icon1).setOnClickListener { this.finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_qiandao)
        recyclerView.adapter = RBAdapter<SigninJifenInfo.SigninRule>(this)
                .setLayoutId(R.layout.item_qiandao_layout)
                .setConverter(object : ItemConverter<Any?> {
                    override fun convert(c_: ViewHolderHelper, o: Any?) {
                        val rule = o as SigninJifenInfo.SigninRule
                        // loadSignRule stores the streak count as this RecyclerView's tag. Before
                        // any load the tag is null and 0 is used, so every day shows as not yet
                        // reached. Example: with a tag of 3, days 1 to 3 get the signed icon and
                        // no points label, while day 4 and later show "+score".
                        val intValue = (findViewById<RecyclerView>(R.id.rv_qiandao).tag ?: 0) as Int
                        c_.setText2(R.id.tv_qiandao_day, rule.continue_days.toString())
                        // Strictly greater, so the day equal to the streak counts as already
                        // signed.
                        if (rule.continue_days > intValue) {
                            c_.setBackground(R.id.iv_qindao_state, R.drawable.ic_jifen_qiandao_n)
                            c_.setText2(R.id.tv_jifen, "+${rule.score}")
                            c_.findView<View>(R.id.tv_jifen).show()
                        } else {
                            c_.setBackground(R.id.iv_qindao_state, R.drawable.ic_jifen_qiandao_s)
                            c_.findView<View>(R.id.tv_jifen).hide()
                        }
                    }
                })

        // With vertical scrolling turned off, this list never scrolls on its own.
        findViewById<RecyclerView>(R.id.rv_renwu_list).layoutManager = object : LinearLayoutManager(this@SignInActivity) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rv_renwu_list).adapter = RBAdapter<SigninJifenInfo.TaskInfo>(this)
                .setLayoutId(R.layout.item_jifen_renwu)
                .setConverter(object : ItemConverter<Any?> {
                    override fun convert(c_: ViewHolderHelper, o: Any?) {
                        val b = o as SigninJifenInfo.TaskInfo
                        // Type 1 gets one icon, and any other type value gets the other.
                        c_.setBackground(R.id.iv_renwu_type, if (b.type == 1) R.drawable.ic_danci_tips_jifen else R.drawable.ic_meiri_tips_jifen)
                        c_.setText2(R.id.tv_renwu, b.task_name)
                        c_.setText2(R.id.tv_jifen_count, b.score.toString())
                        val view = c_.findView<TextView>(R.id.tv_renwu_state)
                        // Done tasks get a thin grey outline on a plain background, and open tasks
                        // get a filled orange shape. The 50f corner radius rounds the ends of
                        // short views into a pill.
                        if (b.isDone) {
                            view.setTextColor(0xffcccccc.toInt())
                            view.text = ""
                            val gradientDrawable = GradientDrawable()
                            gradientDrawable.shape = GradientDrawable.RECTANGLE
                            gradientDrawable.cornerRadius = 50f
                            gradientDrawable.setStroke(this@SignInActivity.dip(0.5f), 0xfff0f0f0.toInt())
                            ViewCompat.setBackground(view, gradientDrawable)
                        } else {
                            val gradientDrawable = GradientDrawable()
                            gradientDrawable.shape = GradientDrawable.RECTANGLE
                            gradientDrawable.setColor(0xffff9702.toInt())
                            gradientDrawable.cornerRadius = 50f
                            view.setTextColor(0xffffffff.toInt())
                            view.text = ""
                            ViewCompat.setBackground(view, gradientDrawable)
                        }
                        // The listener is set on every bind, replacing the one left from the row's
                        // previous item. Done tasks ignore taps. Open tasks fire their tracking
                        // event if one exists, then route to redirect_url.
                        c_.getView().setOnClickListener {
                            if (b.isDone) {
                                return@setOnClickListener
                            }
                            b.event?.oneZhugeTrack()
                            //跳转到任务页面
                            RouteBuilder.from(this@SignInActivity).open(b.redirect_url)
                        }
                    }

                })

        findViewById<RecyclerView>(R.id.rv_renwu_list)
                .addItemDecoration(ItemColorDecoration(dip(0.5f), getColor(R.color.line)))
        // Only one path runs here, because doSignIn reloads the rules itself whatever its outcome.
        if (intent.getBooleanExtra("auto_signin", true)) {
            doSignIn()
        } else {
            loadSignRule()
        }
        findViewById<View>(R.id.view_jifen_duihuan).setOnClickListener {
            AnalyticsTracker.reportKeyValueEvent("", "",  "\u7b7e\u5230\u8d5a\u79ef\u5206\u9875\u9762")
            startActivity(Intent(this, PointShopActivity::class.java).apply {
                // CLEAR_TOP reuses an existing shop activity in the task by finishing the
                // activities above it, instead of stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
    }

    /**
     * Starts true so the first onStart after onCreate, which has already started a request, does
     * not start a second load.
     */
    private var skipRefresh = true

    override fun onStart() {
        super.onStart()
        if (skipRefresh) {
            skipRefresh = false
        } else {
            loadSignRule()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Set again when state is saved, so the next onStart skips the reload.
        skipRefresh = true
    }

    /**
     * Fetches the rules, totals and tasks and fills every view from them. A non-success reply and
     * a network failure both end in onFailed, which shows the bad-network view and a toast.
     */
    private fun loadSignRule() {
        findViewById<NetHintView>(R.id.net_hint).showLoading()
        HttpHelper.newRequest(this)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("score/User_authorized/signin_rule")
                .get(object : HttpHelper.ResultCallback<JsonObjectInfo<SigninJifenInfo>>(){
                    override fun onSuccess(o: JsonObjectInfo<SigninJifenInfo>?) {
                        val info = o
                        // A non-success body goes to onFailed with the server message, or with
                        // null if the body itself is null.
                        if (!HttpHelper.isSuccess(info)) {
                            onFailed(info?.msg)
                            return
                        }
                        findViewById<NetHintView>(R.id.net_hint).makeInvisible()
                        // Once isSuccess passes, the body and its data are taken as non-null, and
                        // a null here throws.
                        val jifenInfo = info!!.data!!
                        findViewById<TextView>(R.id.tv_my_jifen).text = jifenInfo.total_score.toString()
                        findViewById<TextView>(R.id.tv_signin_days)
                                .text = toStyledText("${decorate(jifenInfo.user_continue_days.toString(), "")}")
                        // Progress is the streak minus one: a streak of 1 shows 0, and a streak of
                        // 7 shows 6.
                        findViewById<ProgressBar>(R.id.pb_day).progress = jifenInfo.user_continue_days - 1
                        val recyclerView = findViewById<RecyclerView>(R.id.rv_qiandao)
                        // The tag must be set before setData so the rule converter sees the new
                        // streak when the rows rebind.
                        recyclerView.tag = jifenInfo.user_continue_days
                        (recyclerView.adapter as RBAdapter<*>).setData(jifenInfo.signin_rule)
                        val taskAdapter = findViewById<RecyclerView>(R.id.rv_renwu_list).adapter as RBAdapter<*>
                        taskAdapter.setData(jifenInfo.tasks)
                    }

                    override fun onFailed(msg: String?) {
                        findViewById<NetHintView>(R.id.net_hint).showBadNetView()
                        showToast(msg)
                    }
                })
    }

    /**
     * POSTs the sign-in and then reloads the rules, whether the sign-in succeeds, is rejected or
     * fails.
     */
    private fun doSignIn() {
        findViewById<NetHintView>(R.id.net_hint).showLoading()
        HttpHelper.newRequest(this)
                .setParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("score/User_authorized/signin")
                .post(object : HttpHelper.ResultCallback<JsonObjectInfo<RegisterInfo>>(){
                    override fun onSuccess(o: JsonObjectInfo<RegisterInfo>?) {
                        val info = o
                        // Called before the success check so the screen refreshes even when the
                        // server rejects the sign-in.
                        loadSignRule()
                        if (!HttpHelper.isSuccess(info)) {
                            return
                        }
                        val data = info!!.data
                        val jifen = data.add_score.toString()
                        // The toast text is the task name followed directly by the points added.
                        // The new total is shown at once, without waiting for the reload.
                        TaskReporter.showToast("${data.taskName}$jifen")
                        findViewById<TextView>(R.id.tv_my_jifen).text = data.total_score.toString()
                        // The "from" extra picks which analytics event to report; any other value,
                        // or none, reports nothing.
                        when (intent.getStringExtra("from")) {
                            "mineFragment" -> {
                                AnalyticsTracker.reportKeyValueEvent("", "",
                                         "\u4e2a\u4eba\u4e2d\u5fc3\u7b7e\u5230\u6309\u94ae")
                            }
                            "PointShopActivity" -> {
                                AnalyticsTracker.reportKeyValueEvent("", "",
                                        "")
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        loadSignRule()
                    }
                })
    }
}
