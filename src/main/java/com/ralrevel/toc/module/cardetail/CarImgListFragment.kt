/*
 * Shows a car's picture URLs as a vertical list of fixed-aspect images that does not scroll, cut
 * to the first five when there are more. The fragment reads a serialized CarBaseInfo from its
 * arguments and fills a mutable list that backs the RPAdapter. A toggle row swaps that list
 * between five and all pictures and then notifies the adapter. Tapping a picture opens the image
 * screen at its position. The host must be a CarDetailActivity, which gets the title view shortly
 * after creation; an optional expand listener gets it on each toggle.
 */
package com.ralrevel.toc.module.cardetail

import com.ralrevel.toc.util.setRightDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.privetor.activity.CarImageActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.CarBaseInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.application.Car300App
import com.ralrevel.toc.callback.TextViewCallback
import com.ralrevel.toc.callback.TextViewConsumer
import com.ralrevel.toc.helper2.ImageLoader
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.ralrevel.toc.tracking.Tracker
import com.ralrevel.toc.util.getColor
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.postDelayed2
import com.ralrevel.toc.util.show
import kotlinx.android.synthetic.main.fragment_car_img_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity

class CarImgListFragment : BaseFragment() {

    private var titleListener: TextViewCallback?=null
    private var expandListener: TextViewConsumer?=null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_img_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or wrongly typed argument becomes null through the safe cast, and a null
        // picture array becomes an empty list, so both lead to the early return below.
        val baseInfo = arguments?.getSerializable("baseInfo") as? CarBaseInfo
        val imgs = baseInfo?.picUrls?.toList() ?: emptyList()
        // Hides the whole root view; in this case no adapter or click handler is ever set up.
        if (baseInfo == null || imgs.isNullOrEmpty()) {
            view.hide()
            Log.i("CarImgListFragment", "onViewCreated: baseInfo == null")
            return
        }

        //收起/展开时箭头变换
        val blue = context!!.getColor(R.color.blue_2a8cff)
        // Index 2 of compoundDrawables is the right-hand drawable; it is tinted blue and used for
        // the collapsed state, while the up arrow below marks the expanded state.
        val blueCompat = DrawableCompat.wrap(tv_show_more.compoundDrawables[2])
        DrawableCompat.setTint(blueCompat, blue)
        tv_show_more.setRightDrawable(blueCompat)
        var mBlueUpCompact = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, R.drawable.nav_arrow_up)!!)
        DrawableCompat.setTint(mBlueUpCompact, blue)

        // 首次加载图片列表设置
        val viewSource: MutableList<String> = ArrayList(5)
        // For example, 8 URLs give subImgs of the first 5 and a visible toggle; 5 or fewer go
        // straight into the list with the toggle hidden.
        if (imgs.size > 5) {
            val subImgs = imgs.subList(0, 5)
            viewSource.addAll(subImgs)
            ll_show_more.show()

            // The click lambda captures this flag, and it starts collapsed to match the five
            // initial items.
            var unfold = false
            //图片列表 click 设置
            ll_show_more.setOnClickListener{
                // viewSource is the same instance the adapter holds, so it is refilled in place
                // rather than replaced before notifyDataSetChanged.
                viewSource.clear()
                if (unfold){
                    tv_show_more.text = "全部展开"
                    viewSource.addAll(subImgs)
                    tv_show_more.setRightDrawable(blueCompat)
                }
                else{
                    tv_show_more.text = "收起图片"
                    tv_show_more.setRightDrawable(mBlueUpCompact)
                    viewSource.addAll(imgs)
                }
                rv_img_list.adapter?.notifyDataSetChanged()
                // The flag flips only after the list is refilled, so the next tap takes the other
                // branch.
                unfold = !unfold
                expandListener?.onTextAccept(tv_title)
            }
        } else {
            ll_show_more.hide()
            viewSource.addAll(imgs)
        }

        val screenWidth = context!!.resources.displayMetrics.widthPixels
        // Each item is the screen width minus 15dp on each side; for the dip conversion, a null
        // activity falls back to the context, then to the application.
        val itemWidth = screenWidth - (activity ?: context ?: Car300App.getApp()).dip(15 * 2)
        // 按 690x414 的宽高比计算图片高度
        val imgHeight = itemWidth * 414 / 690

        rv_img_list.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        rv_img_list.adapter = RPAdapter<String>(context, viewSource)
                .setLayoutId(R.layout.item_car_detail_image_list)
                .setConverter { holder: ViewHolderHelper, item: Any?, position: Int ->
                    val url = item as String
                    val imageView = holder.findView<ImageView>(R.id.img)
                    // Every row gets the height computed above before its image loads; for
                    // example, a 990px width gives 990 * 414 / 690 = 594px.
                    imageView.layoutParams.height = imgHeight// 设置ImageView的高度为图片的高度
                    ImageLoader.with(imageView).placeholder(R.drawable.car_default).error(R.drawable.car_default).resize(itemWidth, imgHeight)
                            .load(url)

                    //图片点击
                    holder.view.setOnClickListener {
                        Tracker().putParam("来源", "车源详情底部图片区进入").onEvent("进入车源详情图")
                        // position indexes viewSource, which matches the full list because both
                        // states start at the first picture; it is passed as a String.
                        startActivity<CarImageActivity>("baseInfo" to baseInfo, "imgIndex" to position.toString())
                    }
                }

        // This cast throws if the host activity is not a CarDetailActivity.
        titleListener = activity as CarDetailActivity
        // After 300 ms the activity receives the title view; the non-null assertion relies on the
        // assignment just above.
        postDelayed2(300) { titleListener!!.onTextClick(tv_title)}
    }

    /**
     * If this is never set, toggling just skips the expand notification.
     */
    fun setClickExpandListener(clickExpandListener: TextViewConsumer) {
        expandListener = clickExpandListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
