/*
 * Shows the blacklist notice screen: a back button, a notice text with a link to the posting-rules
 * page, a contact action, and the reason and proof pictures sent by the server. onCreate sets the
 * layout, then initViews wires the views and calls loadBlackInfo last. On a successful reply the
 * reason text is filled in. The lazily built picture adapter is then filled and attached to the
 * RecyclerView. Tapping a picture opens BlackListImagePreviewActivity with its URL under the "img"
 * extra.
 */
package com.ralrevel.toc.module.blackList

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.blackList.BlackListInfo
import com.privetor.net.HttpHelper
import com.privetor.util.BaseDialogBuilder
import com.ralrevel.toc.helper2.SpanTextBuilder
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.util.loadImage
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.text.MessageFormat

class BlackListActivity : NoFragmentActivity() {

    /**
     * Built on first use, which is inside loadBlackInfo's success path, so the adapter exists only
     * once data has arrived.
     */
    private val blackListPicAdapter by lazy {
        RBAdapter<String>(this)
            .setLayoutId(R.layout.item_black_list_pic)
            .setConverter(object : ItemConverter<String> {
                override fun convert(holder: ViewHolderHelper, bean: String) {
                    holder.findView<ImageView>(R.id.iv_item_pic).run {
                        // Square thumbnails, three per row
                        val w = ((this@BlackListActivity.resources.displayMetrics.widthPixels - (this@BlackListActivity).dip(60)) * 1f / 3).toInt()

                        layoutParams.run {
                            height = w
                            width = w
                            // Setting the view's own params again makes it request a layout, so
                            // the new width and height take effect.
                            layoutParams = layoutParams
                        }
                        loadImage(bean, R.drawable.button_0dp_solid_f5f5f5)
                    }
                    // The listener is set again on every bind, so a recycled row always opens the
                    // URL of its current item.
                    holder.itemView.onClick {
                        startActivity<BlackListImagePreviewActivity>("img" to bean)
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list_tip)
        initViews()
    }

    private fun initViews() {
        setupTitleBar("提示", R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }
        // The linked span points to the server base URL plus a fixed page path, and
        // applyToWithLinks makes the span clickable in tv_desc.
        SpanTextBuilder()
            .appendText("您好，由于您的违规操作，已被平台管理员拉入黑名单，点击了解，")
            .appendSpan("发帖规范与黑名单", WebLinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/postRulePer"))
            .appendText("。")
            .applyToWithLinks(findViewById(R.id.tv_desc))

        findViewById<TextView>(R.id.tv_contact).onClick {
            // Asks for confirmation before leaving the app, and shows the number from
            // DataLoader.getTel in the message.
            BaseDialogBuilder(this@BlackListActivity)
                .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                .setTitle("联系我们")
                .setPositiveListener {
                    // ACTION_DIAL only fills in the number in the dialer, so the user still has to
                    // place the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + DataLoader.getTel()))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        showToast("未找到系统拨号页面")
                    }
                }.create().show()
        }
        // Runs after every listener is set, so the screen is usable while the request is in
        // flight.
        loadBlackInfo()
    }

    private fun loadBlackInfo() {
        HttpHelper.newRequest(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .buildUrl("util/user_authorized/black_info")
            .request(object : HttpHelper.ResultCallback<JsonObjectInfo<BlackListInfo>>() {
                override fun onSuccess(o: JsonObjectInfo<BlackListInfo>?) {
                    if (HttpHelper.isSuccess(o)) {
                        // data may still be null on a successful reply, so the reason and images
                        // below use safe calls.
                        val info = o!!.data
                        findViewById<TextView>(R.id.tv_reason).text = info?.reason
                        blackListPicAdapter.setData(info?.proofImages)
                        // The adapter is attached only here, so the picture list stays empty until
                        // a successful reply arrives.
                        findViewById<RecyclerView>(R.id.rl_pic).adapter = blackListPicAdapter
                    } else {
                        showToast(o?.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    // Keeps the base callback's failure handling and then shows the message to the
                    // user.
                    super.onFailed(msg)
                    showToast(msg)
                }
            })

    }
}
