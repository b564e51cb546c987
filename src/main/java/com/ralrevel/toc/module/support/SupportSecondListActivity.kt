/*
 * Shows a list of shops taken from a SupportDetail passed in the intent, and each row opens its
 * shop link in SimpleWebViewActivity. onCreate reads the "title" extra and the "service_detail"
 * extra. It then builds an RBAdapter that uses bindItemView as its converter, and adds the yellow
 * notice header only when the first shop has a max_limit. If there is no "service_detail" extra,
 * the RecyclerView gets no adapter or layout manager and stays empty.
 */
package com.ralrevel.toc.module.support

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.support.SupportDetail
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.ralrevel.toc.util.loadImage
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class SupportSecondListActivity : NoFragmentActivity() {

    /**
     * Built lazily, so the TextView is created only when the header is actually added, after the
     * Activity context is ready; the fixed 30dp height is converted to pixels with Anko's dip.
     */
    private val headerText by lazy {
        TextView(this).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                this@SupportSecondListActivity.dip(30)
            )
            text = "申请多个产品将有利于提高您的贷款成功率"
            setTextColor(Color.parseColor("#8c5616"))
            gravity = Gravity.CENTER
            textSize = 12f
            setBackgroundColor(Color.parseColor("#ffe199"))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_second_list)
        var title = intent.getStringExtra("title")
        // A missing extra and an empty string both fall back to the same fixed default title.
        if (title.isNullOrEmpty()) title = "购车贷款"
        setupTitleBar(title, R.drawable.left_arrow, 0)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val serializableExtra = intent.getSerializableExtra("service_detail")
        if (serializableExtra != null) {
            // This cast throws a ClassCastException if the extra is a Serializable of any other
            // type.
            val data = serializableExtra as SupportDetail
            val adapter =
                RBAdapter<SupportDetail.ShopListBean>(this).setItems(data.shop_list).setLayoutId(R.layout.item_support_detail)
                    .setConverter { vh, item -> bindItemView(vh, item) }
            // Only the first shop is checked, so the header also covers shops without a limit; an
            // empty list yields null here and adds no header.
            if (data.shop_list.firstOrNull()?.max_limit != null) {
                adapter.addHeader(headerText)
            }
            findViewById<RecyclerView>(R.id.rv_support_list).adapter = adapter
            findViewById<RecyclerView>(R.id.rv_support_list).layoutManager = LinearLayoutManager(this)
        }
    }

    /**
     * Called by the adapter's converter for each row; a click records an analytics event with the
     * shop name and then passes the shop link to the web view under the "url" key.
     */
    private fun bindItemView(vh: ViewHolderHelper, item: SupportDetail.ShopListBean) {
        vh.setText(R.id.tv_title, item.name)
        vh.setText(R.id.tv_label, item.desc)
        loadImage(vh.findView(R.id.iv_logo), item.icon, R.drawable.img_support_hot_error)
        vh.view.setOnClickListener {
            AnalyticsTracker.reportKeyValueEvent("汽车服务商家", "来源", item.name)
            startActivity<SimpleWebViewActivity>("url" to item.link)
        }
    }
}
