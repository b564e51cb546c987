/*
 * Shows a paged list of the current user's own posts and lets the user open or delete each one.
 * onCreate attaches the lazily built adapter to the refresh container. Pull-to-refresh and
 * load-more both call loadList, which shares the page counter. Each row is bound by bindListData,
 * which hands the cover thumbnails to bindCoverImages and sends taps to the video screen for type
 * "4" or to topic detail for any other type. Both detail screens return visit and comment counts,
 * which are written back into the row's bean before the list redraws. A confirmed delete calls the
 * server, broadcasts a refresh event and reloads the list.
 */
package com.ralrevel.toc.module.post

import com.privetor.util.ScreenUtils2
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.SimpleListAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.HttpRequestUtil4SpecialUse
import com.privetor.api.ApiClient
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.BaseModel
import com.privetor.data.JsonObjectInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.event.EventHolder
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.helper2.AdHelper
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.util.bindToActivity
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.result.startActivityWithResult
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.fragment_topic_new.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class MyPostActivity : NoFragmentActivity() {

    /**
     * Next page number to request. loadList resets it to 1 on refresh and increments it only after
     * a response with code 1 and non-null data, so a failed load-more asks for the same page
     * again.
     */
    private var page = 1
    /**
     * Created on first access in onCreate. The converter sends every row through bindListData.
     */
    private val adapter by lazy {
        SimpleListAdapter<VideoListBean>(this)
                .setLayoutId(R.layout.item_list_car_friend)
                .setConverter(this::bindListData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_topic_new)
        setupTitleBar("我的帖子", R.drawable.left_arrow, 0)
        find<View>(R.id.iv_back).onClick { finish() }
        val layout = TopicFooterLayout(this)
        // AbsListView params are used because the footer is added to a list view inside the
        // refresh container.
        layout.applyLayoutParams(AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // reload() is called last, after the adapter, the empty view, the footer and both
        // listeners are attached.
        refresh.setAdapter(adapter)
                .setNoDataView(MyPostNoDataLayout(this))
                .setRefreshEnabled(true)
                .setLoadMoreFooter(layout)
                .setRefreshListener { loadList(true) }
                .setLoadMoreListener { loadList(false) }
                .reload()
    }

    /**
     * The uuid check decides between a fully bound row and a blanked row. Every view the first
     * branch shows is explicitly hidden or cleared in the second branch, so a recycled view keeps
     * no stale content.
     */
    private fun bindListData(holder: ViewHolderHelper, bean: VideoListBean) {
        // Everything below depends on uuid. A row with an empty uuid is cleared, as rows are
        // recycled.
        if (bean.uuid.isNotEmpty()) {
            if (bean.head_img.isNotEmpty()) {
                holder.getView<ImageView>(R.id.iv_head).loadCircleImageWithError(bean.head_img, R.drawable.img_head_portrait_user)
            } else {
                holder.getView<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_head_portrait_user)
            }
            holder.getView<TextView>(R.id.tv_name).text = bean.author
            holder.getView<View>(R.id.tv_column).show()
            holder.setText2(R.id.tv_column, bean.category_name)
            // For type "4" the title is built from the video info. A carType of "1" gives the
            // new-car label, and any other value, including a null videoInfo, gives the used-car
            // label. For example, carType "1" with modelName "A6" gives "新车 A6", and a null
            // videoInfo gives "二手车 " with a trailing space.
            if ("4" == bean.type) {
                val videoInfo = bean.videoInfo
                val carType = if ("1" == videoInfo?.carType) {
                    "新车"
                } else {
                    "二手车"
                }
                holder.getView<View>(R.id.tv_title).show()
                holder.getView<TextView>(R.id.tv_title).text = "$carType ${videoInfo?.modelName ?: ""}"
            } else {
                if (bean.title.isNotEmpty()) {
                    holder.getView<View>(R.id.tv_title).show()
                    holder.getView<TextView>(R.id.tv_title).text = bean.title
                } else {
                    holder.getView<View>(R.id.tv_title).hide()
                }
            }
            if (bean.short_content.isNotEmpty()) {
                holder.getView<View>(R.id.tv_desc).show()
                holder.getView<TextView>(R.id.tv_desc).text = bean.short_content
            } else {
                holder.getView<View>(R.id.tv_desc).hide()
            }
            this.bindCoverImages(holder, bean)
            holder.setText2(R.id.tv_time, bean.post_time)
            holder.setText2(R.id.tv_see, bean.visit_count)
            holder.setText2(R.id.tv_zan, bean.comment_count)
            holder.getView<View>(R.id.tv_delete).show()
            // Only the dialog's positive button deletes, and it deletes the uuid of the bean bound
            // to this row.
            holder.getView<TextView>(R.id.tv_delete).onClick {
                BaseDialogBuilder(this@MyPostActivity)
                        .setMessage("确定要删除该帖吗？")
                        .setPositiveListener(View.OnClickListener { deletePost(bean.uuid) })
                        .create()
                        .show()
            }
            // The click decision uses the same type "4" check as the title, so video rows go to
            // openVideo and all other rows go to openTopicDetail.
            holder.view.setOnClickListener(GlobalThrottleClickListener {
                if ("4" == bean.type) {
                    openVideo(bean)
                } else {
                    openTopicDetail(bean)
                }
            })
        } else {
            // The listener is removed so that a recycled view cannot open the post it showed
            // before.
            holder.view.setOnClickListener(null)
            holder.getView<ImageView>(R.id.iv_head).setImageResource(R.drawable.img_head_portrait_user)
            holder.getView<TextView>(R.id.tv_name).text = ""
            holder.getView<View>(R.id.tv_column).hide()
            holder.getView<View>(R.id.tv_title).hide()
            holder.getView<View>(R.id.tv_desc).hide()
            holder.getView<View>(R.id.tv_delete).hide()
            holder.getView<View>(R.id.rl_image).hide()
            holder.setText(R.id.tv_time, "")
            holder.setText(R.id.tv_see, "")
            holder.setText(R.id.tv_zan, "")
        }
    }

    private fun openVideo(bean: VideoListBean) {
        // The result is expected to carry "counts" as a Pair of visit count then comment count.
        // Both values always replace the bean's fields.
        startActivityWithResult<VideoActivity>(
                "isVideoSellCar" to true,
                "fromMsg" to true,
                "uuid" to bean.uuid)
                .subscribe({ intent ->
                    val pair = intent.getSerializableExtra("counts") as Pair<String, String>

                    bean.visit_count = pair.first
                    bean.comment_count = pair.second
                    // The bean is changed in place, so redrawing the adapter is enough to show the
                    // new counts.
                    adapter.refresh()
                }, {
                    it.printStackTrace()
                })
                .bindToActivity(this)
    }

    private fun openTopicDetail(bean: VideoListBean) {
        val json = JSONObject()
        json.put("来源", "个人中心我的帖子")
        json.put("名称", bean.title)
        json.put("栏目分类", bean.category_name)
        // The analytics event is sent before the detail screen starts, with the source, the title
        // and the category.
        AnalyticsTracker.reportEvent("进入话题详情页", json)
        startActivityWithResult<TopicDetailActivity>(
                "uuid" to bean.uuid,
                "image" to bean.cover_image)
                .map { intent ->
                    intent.getSerializableExtra("newCount") as Pair<String?, String?>
                }
                .subscribe({ pair ->
                    pair.first?.let {
                        bean.visit_count = it
                    }

                    pair.second?.let {
                        bean.comment_count = it
                    }
                    refresh.adapter.refresh()
                }, {
                    it.printStackTrace()
                })
                .bindToActivity(this)
    }

    private fun loadList(refresh: Boolean) {
        // A refresh restarts at page 1, shows the spinner and scrolls to the top before the
        // request goes out.
        if (refresh) {
            page = 1
            this@MyPostActivity.refresh.swipeRefreshLayout.isRefreshing = true
            this@MyPostActivity.refresh.listView.setSelection(0)
        }
        // Device and screen parameters sent along with the list request
        val map = CommonUtils.buildBaseParams(this)
        val screenInfo = AdHelper.getScreenInfo(this)
        map.put("density", screenInfo.densityDpi)
        map.put("dvw", screenInfo.screenWidth)
        map.put("dvh", screenInfo.screenHeight)
        map.put("adw", screenInfo.screenWidth)
        map.put("adh", ScreenUtils2.getAdHeight(this, screenInfo.screenHeight))
        map.put("ua", AdHelper.getUserAgent(this))
        map.put("mac", AdHelper.getMacAddress())
        map.put("adtype", "1")
        // The page, the merged parameter sets, only_mine=1 and module_type=1 are sent together to
        // topic/list.
        HttpHelper.newRequest(this)
                .addParam("page", "$page")
                .addParams(HttpRequestUtil4SpecialUse.addParams(map, HttpRequestUtil4SpecialUse.TYPE_1))
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .addParam("only_mine", "1")
                .addParam("module_type", "1")
                .url("topic/list")
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<InformationInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<InformationInfo>) {
                        // Only code 1 counts as success. Code 1 with a null info list is handled
                        // like a network failure, and the page is not advanced.
                        if (obj.code == 1) {
                            val dataList = obj.data.info
                            if (dataList != null) {
                                // The page is incremented before the data is applied. For example,
                                // a refresh sets page to 1, a successful response raises it to 2,
                                // and the next load-more requests page 2.
                                ++page
                                if (refresh) {
                                    // A refresh replaces the whole list, while load-more appends
                                    // to it.
                                    this@MyPostActivity.refresh.setData(dataList)
                                } else {
                                    this@MyPostActivity.refresh.appendData(dataList)
                                }
                            } else {
                                this@MyPostActivity.refresh.onNetworkError()
                            }
                        } else {
                            // If the code is not 1, the message is shown and the refresh spinner
                            // stops. The list and the page stay as they were.
                            this@MyPostActivity.refresh.swipeRefreshLayout.isRefreshing = false
                            showToast(obj.msg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        // A transport failure goes to the same error state as a response with no
                        // data.
                        this@MyPostActivity.refresh.onNetworkError()
                    }
                })
    }

    /**
     * The confirm dialog triggers this call. A null result body does nothing, and a false status
     * shows the server's message.
     */
    private fun deletePost(uuid: String) {
        HttpHelper.newRequest(this)
                .addParam("uuid", uuid)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .url("topic_authorized/destory")
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(result: JsonObject?) {
                        if (result != null) {
                            val baseModel = BaseModel(result.toString())
                            if (baseModel.status) {
                                // The event lets other screens holding post lists update. reload()
                                // then refreshes this list from the first page.
                                EventBus.getDefault().post(EventHolder.EventType.REFRESH_VIDEO_LIST)
                                AnalyticsTracker.reportKeyValueEvent("删除我的帖子", "来源", "个人中心")
                                refresh.reload()
                            } else {
                                showToast(baseModel.msg)
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // The parent handling runs first, and then the failure message is shown as
                        // a toast.
                        super.onFailed(msg)
                        showToast(msg)
                    }
                })
    }

    /**
     * At most the first three covers are shown. Two or more covers produce a row of square
     * thumbnails, and exactly one cover produces a wide image sized by aspect ratio.
     */
    private fun bindCoverImages(holder: ViewHolderHelper, bean: VideoListBean) {
        val rl_image = holder.getView<RelativeLayout>(R.id.rl_image)
        val ll_image = holder.getView<LinearLayout>(R.id.ll_image)
        val view_back = holder.getView<View>(R.id.view_back)
        val iv_pause = holder.getView<ImageView>(R.id.iv_pause)
        val cover = bean.coverImageFormat
        if (cover != null && !cover!!.isEmpty()) {
            rl_image.show()
            val firstImg = cover!![0]
            // The GIF badge shows only when the image's ext is exactly "gif".
            holder.getView<View>(R.id.iv_gif1).setVisible("gif" == firstImg.ext)
            holder.getView<ImageView>(R.id.iv_img1).loadCircleImage(firstImg.image)
            if (cover!!.size > 1) {
                holder.getView<View>(R.id.fl_img2).show()
                val secondImg = cover!![1]
                holder.getView<View>(R.id.iv_gif2).setVisible("gif" == secondImg.ext)
                holder.getView<ImageView>(R.id.iv_img2).loadCircleImage(secondImg.image)
                if (cover!!.size > 2) {
                    val thirdImg = cover!![2]
                    holder.getView<View>(R.id.iv_gif3).setVisible("gif" == thirdImg.ext)
                    holder.getView<View>(R.id.fl_img3).show()
                    holder.getView<ImageView>(R.id.iv_img3).loadCircleImage(thirdImg.image)
                } else {
                    holder.getView<View>(R.id.fl_img3).hide()
                }
                // Square thumbnails, three per row
                val displayMetrics = resources.displayMetrics
                // The thumbnail height is one third of the screen width after a 42dp margin. For
                // example, with a width of 1080px and a density of 3, dip(42) is 126, and (1080 -
                // 126) / 3 = 318px.
                val px = ((displayMetrics.widthPixels - dip(42)).toFloat() / 3).toInt()
                ll_image.layoutParams.height = px
                // Assigning the params back to the view makes the view apply the changed height.
                // Only editing the field would not trigger a new layout.
                ll_image.layoutParams = ll_image.layoutParams
                view_back.hide()
                iv_pause.hide()
            } else {
                holder.getView<View>(R.id.fl_img2).hide()
                holder.getView<View>(R.id.fl_img3).hide()
                // Single cover image with a 690:388 aspect ratio
                val displayMetrics = resources.displayMetrics
                // For example, with a width of 1080px and dip(30) = 90, 990 × 388 / 690 = 556.7,
                // which truncates to 556px.
                val px = ((displayMetrics.widthPixels - dip(30)) * 388.0f / 690).toInt()
                ll_image.layoutParams.height = px
                ll_image.layoutParams = ll_image.layoutParams
                // Video posts get an overlay of the same height as the image, plus a pause icon.
                // Both are hidden otherwise, so recycled rows stay correct.
                if ("4" == bean.type) {
                    view_back.layoutParams.height = px
                    view_back.layoutParams = view_back.layoutParams
                    view_back.show()
                    iv_pause.show()
                } else {
                    view_back.hide()
                    iv_pause.hide()
                }
            }
        } else {
            // With a null or empty cover list, the whole image block is hidden.
            rl_image.hide()
        }
    }
}
