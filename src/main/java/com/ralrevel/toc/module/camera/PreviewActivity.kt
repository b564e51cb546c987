/*
 * Shows the images passed in the "list" extra in a pager, starting at the "index" extra, with a
 * title of the form "n/total". The user can replace the current image through a picker, edit it in
 * MosaicActivity, or delete it. Each action changes the shared imgList and then refreshes the
 * adapter. On finish the list, changed or not, goes back to the caller with RESULT_OK. imgList is
 * only set in onContentReady, so the title and click handlers rely on that having run first.
 */
package com.ralrevel.toc.module.camera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.data.ImgInfo
import com.ralrevel.toc.helper2.CameraPopupHelper
import com.ralrevel.toc.util.bindTo
import com.ralrevel.toc.util.hasPath
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.select
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.activity_preview.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.ArrayList

/**
 * 预览图片
 */
class PreviewActivity : NewBaseActivity() {
    /**
     * Holds the same ImgInfo objects the adapter shows, so edits here appear after
     * notifyDataSetChanged.
     */
    lateinit var imgList: ArrayList<ImgInfo>

    override fun getLayoutResId() = R.layout.activity_preview

    override fun initData() {
        setupTitleBar("预览", R.drawable.left_arrow, -1)
    }

    // A single image shows the plain title instead of its position
    private fun setTitleText3(text: String) {
        val tv = findViewById<TextView>(R.id.title)
        if (imgList.size == 1) tv.text = "预览" else tv.text = text
    }

    override fun onContentReady() {
        imgList = intent.getParcelableArrayListExtra<ImgInfo>("list")
        view_pager.adapter = ViewPagerAdapter<ImgInfo>(this)
                .setItems(imgList)
                .setLayoutId(R.layout.item_preview_view_pager)
                .setPageBinder(PreviewImageBinder)
                .setDataChangeListener(object : ViewPagerAdapter.DataChangeListener {
                    override fun onDataChanged() {
                        // Recomputes the title from the pager's position after a delete or replace
                        // changes the list.
                        setTitleText3("${view_pager.currentItem + 1}/${imgList.size}")
                    }
                })
        view_pager.currentItem = intent.getIntExtra("index", 0)
        // The page listener is added after the start index is set, so the first title must be set
        // here.
        setTitleText3("${view_pager.currentItem + 1}/${imgList.size}")
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                setTitleText3("${position + 1}/${imgList.size}")
            }
        })
        tv_replace.onClick {
            CameraPopupHelper.showSinglePicker(tv_replace, this@PreviewActivity) { replaceCurrentPath(it) }
        }
        tv_mosaic.onClick {
            val info = imgList[view_pager.currentItem]
            // Sends url when the item has no local path, otherwise path; the "path" extra in the
            // result replaces the current image.
            RxKtResult.with(this@PreviewActivity)
                    .start(Intent(this@PreviewActivity, MosaicActivity::class.java),
                            "path" to select(!info.path.hasPath(), info.url, info.path))
                    .subscribe({ replaceCurrentPath(it.getStringExtra("path")) }, { it.printStackTrace() })
                    .bindTo(this@PreviewActivity)
        }
        tv_delete.onClick {
            val currentItem = view_pager.currentItem
            imgList.removeAt(currentItem)
            // Removing the last image leaves the screen instead of showing an empty pager.
            if (imgList.size == 0) {
                onBackPressed()
            } else {
                view_pager.adapter!!.notifyDataSetChanged()
            }
        }
    }

    fun replaceCurrentPath(path: String) {
        val item = imgList[view_pager.currentItem]
        item.clear()
        // The binder prefers path over url, so setting path is what makes the new image show.
        item.path = path
        view_pager.adapter!!.notifyDataSetChanged()
    }

    private object PreviewImageBinder : ViewPagerAdapter.PageBinder<ImgInfo> {
        override fun onBind(view: View?, item: ImgInfo, position: Int) = (view as ImageView).loadCircleImage(
                if (item.path.hasPath()) {
                    if (item.path.startsWith("http")) item.path else "file://${item.path}"
                } else item.url
        )
    }


    override fun finish() {
        // Every exit through finish returns the current list, including after deletions.
        setResult(Activity.RESULT_OK, Intent().putExtra("list", imgList))
        super.finish()
    }
}
