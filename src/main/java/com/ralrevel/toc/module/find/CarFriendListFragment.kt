/*
 * Shows a paged list of topic posts for one column in a pull-to-refresh list, and binds each post
 * into a card with avatar, texts, counts and either up to three images or one wide cover.
 * onViewReady sets up the adapter and footer and sends both refresh and load-more to requestData.
 * requestData posts the page, shared params and column_id to "topic/list", then replaces or
 * appends the rows. The page counter and the category list are shared state: page resets to 1 on
 * refresh, and categories is filled once from the first successful response. Tapping a card
 * reports analytics, opens the detail page and writes the returned counts back into that row.
 */
package com.ralrevel.toc.module.find

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.api.ApiClient
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.infomation.CategoryInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.fragment.BaseFragment
import com.privetor.net.HttpHelper
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.component.GlobalThrottleClickListener
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.util.bindToFragment
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.replaceFooterLayout
import com.ralrevel.toc.util.setNoDataImageRes
import com.ralrevel.toc.util.setNoDataText
import com.ralrevel.toc.util.setVisible
import com.ralrevel.toc.util.show
import com.branerio.library.RefreshLayout
import com.branerio.library.interfaces.LoadMoreListener
import com.branerio.library.interfaces.RefreshListener
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.fragment_car_friend_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.json.JSONObject

class CarFriendListFragment : BaseFragment() {
    /**
     * Column id taken from the arguments and sent as column_id. When it is empty, the click
     * handler labels the event with the first category's name instead.
     */
    private var category=""
    /**
     * Next page to request. It is reset to 1 on refresh and incremented after each successful
     * non-null list, so a refresh followed by one load-more leaves it at 3.
     */
    private var page=1
    /**
     * Filled only while still empty, so later responses never replace the first category list
     * received.
     */
    private var categories= listOf<CategoryInfo>()
    override fun createContentView(layoutInflater: LayoutInflater?, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater!!.inflate(R.layout.fragment_car_friend_list, viewGroup, false)
    }

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        // A missing or null "category" argument becomes "", which newInstance produces when given
        // a null id.
        category = arguments?.getString("category")?: ""

    }
    companion object {
        fun newInstance(categoryId:String?): CarFriendListFragment {
            val fragment=CarFriendListFragment()
            val b= Bundle()
            b.putString("category", categoryId)
            fragment.arguments=b

            return fragment
        }
    }

    override fun onViewReady() {
        // Each row is bound through bindListData using the item_list_car_friend layout.
        val adapter = RBAdapter<VideoListBean>(context)
            .setLayoutId(R.layout.item_list_car_friend)
            .setConverter(::bindListData)
        val layoutParams = AbsListView.LayoutParams(matchParent, wrapContent)
        val footerLayout = TopicFooterLayout(context)
        footerLayout.applyLayoutParams(layoutParams)

        // The two listeners differ only in the flag passed to requestData: true resets the page
        // and replaces the data, false appends.
        refresh_list.setAdapter(adapter)
            .replaceFooterLayout(footerLayout)
            .setFailureLayout(R.layout.layout_topic_bad_network)
            .setNoDataImageRes(R.drawable.message_default)
            .setNoDataText("暂无数据")
            .setHasFixedSize(false)
            .setRefreshListener(object : RefreshListener {
                override fun onRefresh() {
                    requestData(true)
                }
            })
            .setLoadMoreListener(object : LoadMoreListener {
                override fun onLoadMore() {
                    requestData(false)
                }
            }).setLayoutManager(LinearLayoutManager(context))
    }

    /**
     * A row with an empty uuid is drawn as a blank card with no click handler. Any other row gets
     * the full bind plus a click handler that opens the detail page.
     */
    private fun bindListData(holder: ViewHolderHelper, t: VideoListBean) {
        if (t.uuid.isNotEmpty()) {
            val ivAvatar=holder.getView<ImageView>(R.id.iv_avatar)
            // An empty head_img skips the image load and shows the default avatar directly.
            if (t.head_img.isNotEmpty()){
                ivAvatar.loadCircleImageWithError(t.head_img,R.drawable.img_head_portrait_user)
            }else{
                ivAvatar.setImageResource(R.drawable.img_head_portrait_user)
            }
            holder.getView<TextView>(R.id.tv_name).text=t.author
            val tvLabel=holder.getView<TextView>(R.id.tv_label)
            val labelTitle=t.yourcheSubTitle
            if (labelTitle.isNullOrEmpty()){
                tvLabel.hide()
            }else{
                tvLabel.show()
                tvLabel.text=labelTitle
            }
            val tvTitle=holder.getView<TextView>(R.id.tv_title)
            if (t.title.isNotEmpty()) {
                tvTitle.show()
                tvTitle.text=t.title
            }else{
                tvTitle.hide()
            }
            val tvContent=holder.getView<TextView>(R.id.tv_content)
            // The content is trimmed both for the check and for display, so whitespace-only text
            // hides the view.
            if (t.short_content.trim().isNotEmpty()) {
                tvContent.show()
                tvContent.text=t.short_content.trim()
            }else{
                tvContent.hide()
            }
            bindImages(holder,t)
            holder.setText(R.id.tv_time,t.post_time)
            holder.setText(R.id.tv_see,t.visit_count)
            holder.setText(R.id.tv_zan,t.comment_count)
            // GlobalThrottleClickListener wraps the handler, which first reports the scan task and
            // then builds the analytics payload.
            holder.itemView.setOnClickListener( GlobalThrottleClickListener(onClick = {

                TaskReporter.reportTasks("task_scan")
                val hashMap = JSONObject()
                hashMap.put("来源", "发现车友圈")
                hashMap.put("名称", t.title)
                if (category.isNotEmpty()) {
                    // Looks for the category whose id matches this column. If none matches, the
                    // event is sent without a 栏目分类 key.
                    for (index in categories.indices){
                        if (category==categories[index].id){
                            hashMap.put("栏目分类", categories[index].name)
                            break
                        }
                    }
                }else if (categories.isNotEmpty()){
                    hashMap.put("栏目分类",categories[0].name)
                }
                AnalyticsTracker.reportEvent("进入话题详情页", hashMap)
                val ctx: Context = activity!!
                val pair = Pair("uuid", t.uuid)
                val pair2 = Pair("image", t.cover_image)
                RxKtResult.with(ctx).start(
                    Intent(ctx, TopicDetailActivity::class.java),
                    pair,
                    pair2
                ).map {
                    // counts handed back by the detail page
                    Pair(it?.getStringExtra("visit_count"), it?.getStringExtra("comment_count"))
                }.subscribe({ p ->
                    p.first?.let { t2-> t.visit_count = t2 }
                    p.second?.let { t2-> t.comment_count = t2 }
                    val refeshList=refresh_list
                    // Errors are only printed, and the subscription is tied to this fragment
                    // through bindToFragment.
                    refeshList.adapter.refresh()
                }, { it.printStackTrace() }).bindToFragment(this)
            }))

        } else {
            // Holders are reused, so every view is cleared or hidden here. Otherwise a recycled
            // card would keep the previous post's listener, text and images.
            holder.itemView.setOnClickListener(null)
            holder.getView<ImageView>(R.id.iv_avatar).setImageResource(R.drawable.img_head_portrait_user)
            holder.getView<TextView>(R.id.tv_name).text=""
            holder.getView<TextView>(R.id.tv_label).hide()
            holder.getView<TextView>(R.id.tv_title).hide()
            holder.getView<TextView>(R.id.tv_content).hide()
            holder.setText(R.id.tv_time,"")
            holder.setText(R.id.tv_see,"")
            holder.setText(R.id.tv_zan,"")
            holder.getView<LinearLayout>(R.id.ll_image).hide()
            holder.getView<View>(R.id.view_back).hide()
            holder.getView<ImageView>(R.id.iv_pause).hide()
        }
    }
    /**
     * A null or empty image list hides the image row and the video overlay. Two or three images
     * give a row of up to three cells. A single image gives one wide cover, with a play overlay
     * when its ext is mp4.
     */
    private fun bindImages(holder: ViewHolderHelper, t: VideoListBean){
        val viewGroup=holder.getView<LinearLayout>(R.id.ll_image)
        val viewBack=holder.getView<View>(R.id.view_back)
        val viewPause=holder.getView<ImageView>(R.id.iv_pause)
        val list=t.coverImageFormat
        if (list.isNullOrEmpty()){
            viewGroup.hide()
            viewBack.hide()
            viewPause.hide()
            return
        }
        viewGroup.show()
        val pic1=list[0]
        var itemSize=0
        val gif1=holder.getView<View>(R.id.iv_gif1)
        // The gif marker is shown only when the image's ext is exactly "gif".
        gif1.setVisible(pic1.ext=="gif")
        holder.getView<ImageView>(R.id.iv_img1).loadCircleImage(pic1.image)

        val fl3=holder.getView<FrameLayout>(R.id.fl_img3)
        val fl2=holder.getView<FrameLayout>(R.id.fl_img2)
        if (list.size>1){
            fl2.show()
            val pic2=list[1]
            val gif2=holder.getView<View>(R.id.iv_gif2)
            gif2.setVisible(pic2.ext=="gif")
            holder.getView<ImageView>(R.id.iv_img2).loadCircleImage(pic2.image)
            if (list.size>2){
                val pic3=list[2]
                val gif3=holder.getView<View>(R.id.iv_gif3)
                gif3.setVisible(pic3.ext=="gif")
                fl3.show()
                holder.getView<ImageView>(R.id.iv_img3).loadCircleImage(pic3.image)
            }else{
                fl3.hide()
            }
            val width=context!!.resources.displayMetrics.widthPixels
            // Row height for the multi-image layout is a third of the screen width minus 42dp. For
            // example, at 1080 px wide and density 3: (1080 - 126) / 3 = 318 px.
            itemSize=((width-(activity ?: context ?: Car300App.getApp()).dip(42)).toFloat()/3).toInt()
            viewGroup.layoutParams.height=itemSize
            // The params are assigned back so the height change triggers a new layout pass.
            viewGroup.layoutParams=viewGroup.layoutParams
            viewBack.hide()
            viewPause.hide()
        }else{
            fl2.hide()
            fl3.hide()
            val width=context!!.resources.displayMetrics.widthPixels
            // Height for a single image is the screen width minus 30dp, scaled by 388/690. For
            // example, at 1080 px and density 3: (1080 - 90) * 388 / 690 ≈ 556.7, which truncates
            // to 556 px.
            itemSize=((width-(activity ?: context ?: Car300App.getApp()).dip(30))*388f/690).toInt()
            viewGroup.layoutParams.height=itemSize
            viewGroup.layoutParams=viewGroup.layoutParams
            // Only an mp4 single cover shows the dark backing and pause icon, and the backing is
            // sized to the same height as the image row.
            if ("mp4"==pic1.ext){
                viewBack.layoutParams.height=itemSize
                viewBack.layoutParams=viewBack.layoutParams
                viewBack.show()
                viewPause.show()
            }else{
                viewBack.hide()
                viewPause.hide()
            }
        }


    }
    /**
     * The list view is looked up through rootView as a nullable value. If it is not found, the
     * callbacks skip every list update.
     */
    private fun requestData(refresh: Boolean) {
        val refListLayout: RefreshLayout? = rootView.findViewById(R.id.refresh_list)
        if (refresh) {
            page=1
        }
        HttpHelper.newRequest(this)
            .addParam("page", "$page")
            .addParams(FindRequestParams.buildRequestParams(context!!))
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .addParam("column_id", category)
            .addParam("module_type","1")
            .setUrl("topic/list")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<InformationInfo>>() {
                override fun onSuccess(t: JsonObjectInfo<InformationInfo>) {
                    if (HttpHelper.isSuccess(t)) {
                        if (categories.isEmpty()) {
                            // If the response has no category list, categories becomes an empty
                            // list, so a later response can still fill it.
                            categories = t.data.category ?: emptyList()
                        }
                        val newsList = t.data.info
                        // An empty list still counts as success and advances the page. A null info
                        // goes to the failure path, and the page stays unchanged.
                        if (newsList != null) {
                            page++
                            if (refresh) {
                                refListLayout?.setData(newsList)
                            } else {
                                refListLayout?.appendData(newsList)
                            }
                        } else {
                            onFailed(t.msg)
                        }
                    } else {
                        onFailed(t.msg)
                    }
                }

                // Marks the list load as failed and shows the server message as a toast, whether
                // the request failed or the response was rejected.
                override fun onFailed(msg: String?) {
                    refListLayout?.onLoadFailed()
                    showToast(msg)
                }
            })

    }


    /**
     * Scrolls back to the top and starts a refresh. It also moves the spinner down 64dp and sets
     * it refreshing, so the indicator shows while the first page loads.
     */
    override fun onFirstShow() {
        refresh_list.recyclerView.scrollToPosition(0)
        refresh_list.refresh()
        val ref=refresh_list
        val swipeRefreshLayout=ref.swipeRefreshLayout
        swipeRefreshLayout.setProgressViewOffset(true, 0, (activity ?: context ?: Car300App.getApp())
            .dip(64))
        swipeRefreshLayout.isRefreshing=true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
