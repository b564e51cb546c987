/*
 * Shows the user's redeemed goods as a list, with an optional header that displays the
 * customer-service WeChat ID and copies it when tapped. onCreate builds that header and configures
 * the RefreshLayout adapter, registers getData as its refresh listener and then calls reload.
 * getData requests the goods list and hands the result to the same RefreshLayout through setData
 * or onNetworkError. Every copy action goes through copyAndToast.
 */
package com.ralrevel.toc.module.integral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.api.ApiClient
import com.privetor.component.refresh.RefreshLayout
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.integral.MyChangeInfo
import com.privetor.net.HttpHelper
import com.ralrevel.toc.util.NumberUtils
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.show
import org.jetbrains.anko.sdk25.coroutines.onClick

class MyChangeActivity : NoFragmentActivity() {

    /**
     * Lazy, so the header is only inflated if a WeChat ID exists; it is inflated with no parent.
     */
    private val headView: View by lazy { View.inflate(this, R.layout.layout_my_change_head_view, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_topic_new)
        setupTitleBar("我的兑换", R.drawable.left_arrow, 0)
        val icon1 = findViewById<ImageButton>(R.id.icon1)
        icon1.onClick {
            finish()
        }
        // Expects the online info to be loaded already; a null here throws.
        val data = DataLoader.getOnlineInfo()!!
        val weChat = data.customerServiceWx
        if (!weChat.isNullOrEmpty()) {
            val wxTextView = headView.findViewById<TextView>(R.id.tv_wx)
            val sequence = "提示:电子券类商品请添加客服微信“$weChat”凭兑换码兑换"
            // The ID starts right after the opening quote: the 16-character prefix puts the quote
            // at index 16, so for "abc" the spans cover 17 until 20.
            val startIndex = sequence.indexOf("“") + 1
            val spannableString = SpannableString(sequence)
            spannableString.setSpan(UnderlineSpan(), startIndex, startIndex + weChat.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + weChat.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#ff6600")), startIndex, startIndex + weChat.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            wxTextView.text = spannableString
            // Tapping anywhere on the header copies the ID and passes true to get the
            // WeChat-specific toast.
            headView.onClick {
                copyAndToast(weChat, true)
            }
            // The header is attached only in this branch, so without an ID the list has no header.
            findViewById<RefreshLayout>(R.id.refresh).addHeaderView(headView)
        }

        findViewById<RefreshLayout>(R.id.refresh)
                .setAdapter(SimpleListAdapter<MyChangeInfo>(this)
                        .setLayoutId(R.layout.item_my_change)
                        .setConverter { helper, info: MyChangeInfo ->
                            helper.setText(R.id.titleTv, info.good_name)
                            helper.setText(R.id.timeTv, info.created_at)
                            val stateTv = helper.getView(R.id.stateTv) as TextView
                            stateTv.text = info.status_content
                            // The status color comes from the server as a string.
                            stateTv.setTextColor(NumberUtils.parseColor(info.status_content_color))
                            val rl = helper.getView(R.id.rl_number) as RelativeLayout
                            val tvNumbers = helper.getView(R.id.tvNumber) as TextView
                            val tvCopy = helper.getView(R.id.tv_copy) as TextView
                            val code = info.code
                            val express = info.express
                            // Rows are recycled, so visibility is set both ways on every bind.
                            if (code.isNullOrEmpty() && express.isNullOrEmpty()) hide(rl) else show(rl)

                            //兑换码
                            if (!code.isNullOrEmpty()) {
                                tvNumbers.text = "兑换码: ${info.code}"
                                // The listener is reattached on each bind so a recycled row copies
                                // its own value.
                                tvCopy.onClick {
                                    copyAndToast(code, false)
                                }
                            }
                            //快递单号
                            if (!express.isNullOrEmpty()) {
                                tvNumbers.text = "快递单号: ${info.express}"
                                tvCopy.onClick {
                                    copyAndToast(express, false)
                                }
                            }
                        })
                .setRefreshEnabled(false)
                .setEmptyImage(R.drawable.img_my_change_none)
                .setEmptyText("您还没有兑换商品哦~")
                .removeFooterView()
                .setRefreshListener(::getData).reload()

    }

    /**
     * Fetches the goods list and updates the RefreshLayout with the data or an error state.
     */
    private fun getData() {
        HttpHelper.newRequest(this)
                .withParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .buildUrl("score/User_authorized/my_goods")
                .callback(object : HttpHelper.ResultCallback<JsonArrayInfo<MyChangeInfo>>() {
                    override fun onSuccess(result: JsonArrayInfo<MyChangeInfo>?) {
                        // `result!!` is reached only after isSuccess has accepted the result.
                        if (HttpHelper.isSuccess(result)) {
                            val data = result!!.data

                            // A successful response with null data shows the same error state as a
                            // failed request.
                            if (data != null)
                                findViewById<RefreshLayout>(R.id.refresh).setData(data)
                            else
                                findViewById<RefreshLayout>(R.id.refresh).onNetworkError()
                        } else findViewById<RefreshLayout>(R.id.refresh).onNetworkError()
                    }

                    // Calls the default failure handling first, then switches the list to the
                    // error state.
                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        findViewById<RefreshLayout>(R.id.refresh).onNetworkError()
                    }
                })
    }


    /**
     * Replaces the clipboard's primary clip with a plain-text clip labelled "text"; isWeChat only
     * picks which toast appears.
     */
    private fun copyAndToast(text: String, isWeChat: Boolean = false) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", text)
        clipboard.primaryClip = clip
        if (isWeChat) {
            showToast("微信号已复制")
        } else
            showToast("已复制")

    }

}
