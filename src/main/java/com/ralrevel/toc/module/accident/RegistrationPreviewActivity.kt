/*
 * Shows a swipeable preview of the photo paths from the "photos" extra, opening at the "index"
 * extra, with a "current/total" counter in the title bar. Replace and delete edit that list at the
 * pager's current position, then call notifyDataSetChanged so the pages redraw. Replace opens the
 * camera screen for a single photo. Whatever the list holds at finish is sent back to the caller
 * under "result_pics".
 */
package com.ralrevel.toc.module.accident

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.ralrevel.toc.util.hide
import com.branerio.result.RxKtResult
import kotlinx.android.synthetic.main.activity_preview.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class RegistrationPreviewActivity : NewBaseActivity() {

    /**
     * Photo paths, in page order; they are read from the intent in onContentReady.
     */
    lateinit var imgList: ArrayList<String>

    override fun getLayoutResId() = R.layout.activity_preview

    override fun initData() {
        setupTitleBar("预览", R.drawable.left_arrow, -1)
    }

    override fun onContentReady() {
        imgList = intent.getStringArrayListExtra("photos")
        view_pager.adapter = ViewPagerAdapter<String>(this).setItems(imgList)
                .setLayoutId(R.layout.item_preview_view_pager)
                .setPageBinder(PreviewImageBinder)
                .setDataChangeListener {
                    setTitleText2("${view_pager.currentItem + 1}/${imgList.size}")
                }
        // The start page is set before the title is written, so index 2 of five photos shows 3/5.
        view_pager.currentItem = intent.getIntExtra("index", 0)
        setTitleText2("${view_pager.currentItem + 1}/${imgList.size}")
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setTitleText2("${position + 1}/${imgList.size}")
            }
        })

        // Take a single new photo and put it in place of the current one
        tv_replace.onClick {
            RxKtResult.with(this@RegistrationPreviewActivity)
                    .start(Intent(this@RegistrationPreviewActivity, RegistrationCameraActivity::class.java),
                            "max" to 1, "index" to 0)
                    .subscribe({ data ->
                        val pics = data.getStringArrayListExtra("result_pics")
                        // If no photo comes back, the current photo stays as it is.
                        if (pics.isEmpty()) return@subscribe
                        val replace = pics[0]
                        replaceCurrentImage(replace)
                    }, {
                        it.printStackTrace()
                    })
        }
        tv_mosaic.hide()
        tv_delete.onClick {
            val currentItem = view_pager.currentItem
            imgList.removeAt(currentItem)
            // Deleting the only photo empties the list, so the screen is left through back instead
            // of showing an empty pager.
            if (imgList.size == 0) {
                onBackPressed()
            } else {
                view_pager.adapter!!.notifyDataSetChanged()
            }
        }
    }

    // Hands the edited photo list back to the caller
    override fun finish() {
        setResult(Activity.RESULT_OK, Intent().putExtra("result_pics", imgList))
        super.finish()
    }

    private fun replaceCurrentImage(replace: String) {
        // This overwrites the entry at the visible page, so the list keeps its size and order.
        imgList[view_pager.currentItem] = replace
        view_pager.adapter!!.notifyDataSetChanged()
    }

    private fun setTitleText2(title: String) {
        title.apply {
            findViewById<TextView>(R.id.title).text = title
        }
    }
}
