/*
 * Shows a two-column grid where the user picks up to maxNumber photos, sees each photo's upload
 * state, and uploads them through UploadPresenter. imgList backs the adapter and, while there is
 * room, ends with a placeholder ImgInfo whose type is ADD. Tapping the placeholder opens a
 * multi-picker; the picked paths are inserted before it and sent for upload. The presenter reports
 * back through the UploadContract callbacks, which find the item by path, store its new state and
 * redraw only the visible cell. updateCounter reports counts to the hosting CorrectVinView, and
 * once every image has a url, startUpload passes imgList to the host through showImages.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.ActivityView
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.baseAdapter.RViewHolder
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.ImgInfo
import com.privetor.util.ImageHashUtils
import com.ralrevel.toc.helper2.CameraPopupHelper
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadContract
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.upload_pic.UploadView
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.bindToLifecycle
import com.ralrevel.toc.util.findActivity
import com.ralrevel.toc.util.getScreenWidth
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImage
import com.ralrevel.toc.util.show
import com.branerio.imui.ui.clear
import com.branerio.result.ActivityResultHelper

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class CorrectVinImageLayout : RecyclerView, UploadContract {
    /**
     * Upper bound on the size of imgList; the ADD placeholder is only appended while the list is
     * below it.
     */
    var maxNumber = 6
    /**
     * Same list instance handed to the adapter, so every change to it is followed by a notify call
     * to keep the grid in step.
     */
    val imgList: ArrayList<ImgInfo> = ArrayList()
    var itemHint: String = "添加车辆外观、内饰图\n（选填）"
    var mView: CorrectVinView
    var uploadPersenter: UploadPresenter
    var layoutWidth: Int = 0
    var layoutHeight: Int = 0
    /**
     * Set while a startUpload batch is pending; onUploadSuccess uses it to run startUpload again
     * once nothing is READY or UPLOADING.
     */
    private var uploading: Boolean = false
    val mContext: Context
        get() = context
    lateinit var innerLayoutManager: GridLayoutManager
    lateinit var innerAdapter: RPAdapter<ImgInfo>

    constructor(mContext: Context, attrs: AttributeSet?) : super(mContext, attrs) {
        // The hosting context must implement CorrectVinView, otherwise this cast
        // throws.
        mView = mContext as CorrectVinView
        uploadPersenter = UploadPresenter(this)
        val screenWidth = mContext.getScreenWidth()
        val widthRatio = 0.5f
        // Half the screen width minus 42dp of spacing, e.g. a 1080px screen at density 3 gives
        // (1080 - 126) * 0.5 = 477px.
        layoutWidth = ((screenWidth - context.dip(42)) * widthRatio).toInt()
        // Keeps a 321:228 aspect, so 477px wide gives 228 * 477 / 321 = 338px high after
        // truncation.
        layoutHeight = (228f * layoutWidth / 321).toInt()

        // Created with one span and switched to two below, so the grid ends up with two columns.
        innerLayoutManager = GridLayoutManager(mContext, 1)
        innerLayoutManager.orientation = GridLayoutManager.VERTICAL
        layoutManager = innerLayoutManager
        innerLayoutManager.spanCount = 2
        addItemDecoration(ItemColorDecoration(context.dip(12)))
        // The list starts with only the placeholder, which the converter renders as the add
        // button.
        imgList.add(ImgInfo())
        innerAdapter = RPAdapter<ImgInfo>(mContext).setLayoutId(R.layout.item_post_car_img_list)
                .setItems(imgList)
                .setConverter { holder, info, position ->
                    holder.setText(R.id.tv_add, itemHint)
                    val flParent = holder.findView(R.id.fl_parent) as FrameLayout
                    flParent.layoutParams.width = layoutWidth
                    flParent.layoutParams.height = layoutHeight
                    val llAddMore = holder.findView<View>(R.id.ll_add_more)
                    if (info.type == ImgInfo.ADD) {
                        llAddMore.show()
                        llAddMore.onClick {
                            // Example: maxNumber 6 with three images plus the placeholder (size 4)
                            // gives canSelectNum 2; hasAdd adds one back, so the picker allows 3.
                            val canSelectNum = maxNumber - imgList.size
                            val hasAdd = imgList[imgList.size - 1].type == ImgInfo.ADD
                            val add = if (hasAdd) canSelectNum + 1 else canSelectNum
                            CameraPopupHelper.showMultiPicker(rootView, mView as ActivityView, add) {
                                val list = it.map {
                                    ImgInfo(it)
                                }
                                // Inserts before the last element, which is expected to be the
                                // placeholder, so it stays at the end.
                                imgList.addAll(imgList.size - 1, list)
                                // After filling up, e.g. six images plus the placeholder (size 7),
                                // the element at index 6, the placeholder, is dropped.
                                if (imgList.size > maxNumber) imgList.removeAt(maxNumber)
                                relayout()
                                innerAdapter.notifyDataSetChanged()
                                scrollToPosition(imgList.size - 1)
                                uploadPersenter.uploadAll(it)
                            }
                        }
                    } else {
                        llAddMore.hide()
                        val ivImg = holder.findView(R.id.iv_img) as ImageView
                        holder.findView<View>(R.id.v_take_photo).hide()
                        when {
                            StringUtils.isNotEmpty(info.path) -> ivImg.loadCircleImage("file://" + info.path)
                            StringUtils.isNotEmpty(info.url) -> ivImg.loadCircleImage(info.url)
                            else -> {
                                ivImg.clear()
                                holder.findView<View>(R.id.v_take_photo).show()
                            }
                        }

                        val deleteView = holder.findView(R.id.upload_view) as UploadView
                        // The stored state decides the UploadView look, so rebinding a recycled
                        // cell restores the progress, done or failed view.
                        when (info.state) {
                            ImgInfo.READY -> deleteView.hideDeleteIcon()
                            ImgInfo.UPLOADING -> deleteView.showProgress(info.progress)
                            ImgInfo.SUCCESS -> deleteView.showDone()
                            ImgInfo.FAIL -> deleteView.showFailed()
                            else -> deleteView.resetState()
                        }
                        deleteView.setDeleteListener {
                            // Recomputes the index at click time because the bound position can be
                            // stale after earlier removals.
                            val pos = itemPosition(holder, position)
                            // A stale or negative index is ignored rather than removing the wrong
                            // entry.
                            if (pos !in imgList.indices) return@setDeleteListener
                            imgList.removeAt(pos)
                            innerAdapter.notifyItemRemoved(pos)
                            // After deleting from a full list the last entry is an image, so a
                            // placeholder is appended to allow adding again.
                            if (imgList[imgList.size - 1].type != ImgInfo.ADD) {
                                imgList.add(ImgInfo())
                                innerAdapter.notifyItemInserted(imgList.size - 1)
                            }
                            relayout()
                            updateCounter()
                        }

                        holder.itemView.onClick {
                            val pos = itemPosition(holder, position)
                            openPreview(pos)
                        }
                    }
                }.apply {
                    adapter = this
                }
    }

    /**
     * Position of the item in [imgList], without the adapter's header views.
     */
    private fun itemPosition(holder: ViewHolderHelper, pos: Int): Int {
        // Example: with one header, an RViewHolder at adapter position 4 maps to index 3;
        // otherwise pos 3 becomes 3 + 1 - 1 = 3.
        val headSize = innerAdapter.getHeaderViews().size
        return (((holder as? RViewHolder)?.adapterPosition ?: (pos + headSize)) - headSize)
    }

    /**
     * Replaces the list with the preview result, re-appends the placeholder if there is room, and
     * uploads by path every entry that has no url yet.
     */
    private fun updateImages(list: ArrayList<ImgInfo>) {
        imgList.clear()
        imgList.addAll(list)
        if (imgList.size < maxNumber) imgList.add(ImgInfo())
        relayout()
        innerAdapter.notifyDataSetChanged()
        uploadPersenter.uploadAll(
            imgList.filter {
                it.type != ImgInfo.ADD && StringUtils.isEmpty(it.url)
            }.map { it.path })
        updateCounter()
    }


    private fun relayout() {

    }

    /**
     * Loads existing strings as ImgInfo built with SUCCESS state and MORE type, so no upload
     * starts; the placeholder is added only below maxNumber.
     */
    fun setImageList(list: List<String>) {
        imgList.clear()
        list.forEach {
            imgList.add(ImgInfo(it, ImgInfo.SUCCESS, ImgInfo.MORE))
        }
        if (imgList.size < maxNumber) imgList.add(ImgInfo())
        innerAdapter.setData(imgList)
        relayout()
        updateCounter()
    }

    /**
     * pos indexes imgList, which matches the filtered list sent to the preview only while the
     * placeholder is last; the subscription is bound to the activity's lifecycle.
     */
    private fun openPreview(pos: Int) {
        ActivityResultHelper
            .get(mContext)
            .startForResult(
                Intent(mContext, PreviewActivity::class.java),
                "index" to pos,
                "firstEnable" to false,
                "list" to imgList.filter { it.type != ImgInfo.ADD }
            )
            .subscribe({
                val updateList = it.getParcelableArrayListExtra<ImgInfo>("list")
                updateImages(updateList)
            }, {
                it.printStackTrace()
            }).bindToLifecycle(mContext.findActivity())
    }

    override fun onUploadStart(path: String) {
        // Paths no longer in imgList, e.g. deleted before the callback arrived, are ignored.
        val item = indexOfPath(path).takeIf { it >= 0 } ?: return
        imgList[item].state = ImgInfo.READY
        // Only a cell currently laid out is touched; off-screen cells read the stored state from
        // imgList when rebound.
        innerLayoutManager
            .findViewByPosition(item)
            ?.findViewById<UploadView>(R.id.upload_view)
            ?.hideDeleteIcon()
    }

    override fun onUploadProgress(path: String, progress: Int) {
        val item = indexOfPath(path).takeIf { it >= 0 } ?: return
        imgList[item].state = ImgInfo.UPLOADING
        imgList[item].progress = progress
        innerLayoutManager
            .findViewByPosition(item)
            ?.findViewById<UploadView>(R.id.upload_view)
            ?.showProgress(progress)
    }

    override fun onUploadSuccess(path: String, url: String) {
        val item = indexOfPath(path).takeIf { it >= 0 } ?: return
        imgList[item].url = url
        imgList[item].state = ImgInfo.SUCCESS
        innerLayoutManager.findViewByPosition(item)?.findViewById<UploadView>(R.id.upload_view)?.showDone()
        updateCounter()
        // During a startUpload batch, once nothing is READY or UPLOADING, startUpload runs again
        // to upload what still lacks a url or to finish with showImages.
        if (uploading && imgList.none { it.state == ImgInfo.READY || it.state == ImgInfo.UPLOADING }) startUpload()
    }


    override fun onUploadFailed(path: String) {
        val item = indexOfPath(path).takeIf { it >= 0 } ?: return
        imgList[item].state = ImgInfo.FAIL
        innerLayoutManager.findViewByPosition(item)?.findViewById<UploadView>(R.id.upload_view)?.showFailed()
        updateCounter()

        // Local list of non-placeholder items that have neither succeeded nor failed; it hides the
        // field of the same name.
        val uploading = imgList.filter { it.state != ImgInfo.SUCCESS && it.state != ImgInfo.FAIL && it.type != ImgInfo.ADD }
        // The network toast is shown only after every item has settled and at least one has
        // failed.
        if (uploading.isEmpty()) {
            val fails = imgList.filter { it.state == ImgInfo.FAIL && it.type != ImgInfo.ADD }
            if (fails.isNotEmpty()) {
                mView.showToast("当前网络太差，请检查网络")
            }
        }
    }

    private fun indexOfPath(path: String): Int {
        // Relies on ImgInfo equality matching an instance built from the path alone; returns -1
        // when nothing matches.
        return imgList.indexOf(ImgInfo(path))
    }

    private fun updateCounter() {
        // Example: two items with a url and one with only a path give updateSize(2, 3); with no
        // images it reports (0, 0).
        val uploadedCount = imgList.filter { StringUtils.isNotEmpty(it.url) && it.type != ImgInfo.ADD }.size
        val needUpload = imgList.filter { (StringUtils.isNotEmpty(it.url) || StringUtils.isNotEmpty(it.path)) && it.type != ImgInfo.ADD }.size
        if (needUpload > 0) mView.updateSize(uploadedCount, needUpload) else mView.updateSize(0, 0)
        // When every image has a url, startUpload finds nothing left and hands the list to the
        // host.
        if (needUpload > 0 && needUpload == uploadedCount) {
            startUpload()
        }
    }

    /**
     * Uploads every non-placeholder item without a url; with none left it clears uploading and
     * calls showImages.
     */
    fun startUpload() {
        val uploadList = imgList.filter { StringUtils.isEmpty(it.url) && it.type != ImgInfo.ADD }
        if (uploadList.size > 0) {
            uploading = true
            uploadPersenter.uploadAll(uploadList.map { it.path })
        } else {
            uploading = false
            mView.showImages(imgList)
        }
    }

    /**
     * Like startUpload, but it also hides the host's empty view and does nothing when every image
     * already has a url.
     */
    fun resumeUpload() {
        val uploadList = imgList.filter { StringUtils.isEmpty(it.url) && it.type != ImgInfo.ADD }
        if (uploadList.size > 0) {
            mView.hideEmptyView()
            uploading = true
            uploadPersenter.uploadAll(uploadList.map { it.path })
        }
    }

    /**
     * Fewer than two entries pass at once; otherwise only items with a local path are hashed, so
     * url-only items are never compared.
     */
    fun checkDuplicates(): Boolean {
        if (imgList.size < 2) {
            return true
        }
        
        val paths = imgList
                .filter { StringUtils.isNotEmpty(it.path) && it.type != ImgInfo.ADD }
                .map { it.path }
        
        if (ImageHashUtils.hasDuplicateImages(paths)) {
            mView.showToast("请勿将同一张照片重复上传")
            return false
        }
        return true
    }

    /**
     * True when imgList holds nothing but the placeholder, or is empty.
     */
    fun hasNoUserImages(): Boolean {
        return imgList.filter { it.type != ImgInfo.ADD }.isEmpty()
    }

}
