/*
 * Shows a swipeable, zoomable pager of car images from the launching intent, with a thumbnail list
 * kept in step. initViews gives the same "list" extra to both adapters and opens on the "index"
 * extra. currentIndex is the shared state. The page listener updates it, the counter and the
 * title, then redraws the thumbnails. Tapping a thumbnail only moves the pager, so the listener
 * still does the syncing.
 */
package com.ralrevel.toc.module.vin

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.IndexedListAdapter
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.data.vin.VinRecognizeInfo.ModelListInfo.NetPicInfo
import com.ralrevel.kotlin.listener.onPageSelectedListener
import com.ralrevel.toc.util.cast
import com.ralrevel.toc.util.loadImage
import com.ralrevel.toc.util.loadImageWithCallback
import kotlinx.android.synthetic.main.activity_car_net_image.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import uk.co.senab.photoview.PhotoViewAttacher

class CarNetImageActivity : NoFragmentActivity() {
    /**
     * Zero-based index of the shown page; the thumbnail converter reads it to pick the highlight,
     * so it must change before the thumbnails redraw.
     */
    var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_net_image)
        setupTitleBar("", R.drawable.left_arrow, 0)
        icon1.onClick {
            finish()
        }
        initViews()
    }

    private fun initViews() {
        // The "list" extra is required: a missing extra makes this non-null cast throw.
        val imageData = intent.getSerializableExtra("list") as List<NetPicInfo>
        lv_thumbnail.adapter = IndexedListAdapter<NetPicInfo>(this)
                .setLayoutId(R.layout.car_image_thumb_item)
                .setItems(imageData)
                .setConverter(PositionedItemConverter<NetPicInfo> { holder, item, position ->
                    val imageView = holder.findView(R.id.iv) as ImageView
                    loadImage(imageView, item.urlThumb, R.drawable.car_default)
                    holder.itemView.onClick { view_pager.currentItem = position }
                    if (position == currentIndex) {
                        imageView.setBackgroundResource(R.drawable.car_img_select_bg)
                    } else {
                        // Clearing the background matters because list rows are reused; a recycled
                        // row would otherwise keep an old highlight.
                        imageView.setBackgroundResource(0)
                    }
                })
        view_pager.adapter = ViewPagerAdapter<NetPicInfo>(this)
                .setItems(imageData)
                .setLayoutId(R.layout.preview_imgaeview)
                .setPageBinder(ViewPagerAdapter.PageBinder<NetPicInfo> { v, item, _ ->
                    val imageView = v.findViewById<ImageView>(R.id.pre_img)
                    val attacher = PhotoViewAttacher(imageView)
                    loadImageWithCallback(imageView, item.url, R.drawable.car_default) {
                        // Refreshing the attacher after the image loads fits its zoom state to the
                        // loaded image.
                        attacher.update()
                    }
                })
        // The index must lie within the list, or the title lookup below throws.
        currentIndex = intent.getIntExtra("index", 0)
        view_pager.currentItem = currentIndex
        val titleView = findViewById<TextView>(R.id.title)
        val pageNumberView = findViewById<TextView>(R.id.page_number)
        // The counter is one-based: index 2 of 5 images shows "3/5".
        pageNumberView.text = "${currentIndex + 1}/${imageData.size}"
        titleView.text = imageData[currentIndex].title
        view_pager.addOnPageChangeListener(onPageSelectedListener { i ->
            currentIndex = i
            pageNumberView.text = "${currentIndex + 1}/${imageData.size}"
            titleView.text = imageData[i].title
            // Scrolls the thumbnail list to the entry for the newly selected page.
            lv_thumbnail.setSelection(i)
            // redraw thumbnails so the selection background follows the current page
            lv_thumbnail.adapter.cast<IndexedListAdapter<NetPicInfo>>().notifyDataSetChanged()
        })
    }

}
