/*
 * Runs a post editor whose body is a RecyclerView of alternating text inputs and images, under a
 * header that holds the title field and a horizontal row of category tabs. Images from the album
 * or camera are compressed off the main thread into a private `post` folder, inserted at the text
 * cursor, and uploaded at once. The mutable `inputs` list is shared state: the adapter, upload
 * callbacks, `publish()` and draft saving all read or replace it. `publish()` posts the joined
 * `html` of every input only when all images are uploaded. Otherwise it restarts the missing
 * uploads and sets `publishPending`, so the final upload success calls `publish()` again. On
 * `finish()` a non-empty draft can be stored as JSON in preferences, and `onCreate` restores it.
 */
package com.ralrevel.toc.module.post

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.holder.PositionedItemConverter
import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.adapter.baseAdapter.RViewHolder
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.component.ItemColorDecoration
import com.privetor.data.JsonObjectInfo
import com.privetor.data.post.PostGetCategorysInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.net.HttpHelper
import com.privetor.api.ApiClient
import com.privetor.util.AnalyticsTracker
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.CommonUtils
import com.privetor.util.ImageUtils
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.keyboard.KeyboardHelper
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.util.PrefsUtil
import com.ralrevel.toc.util.toJson
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.gson.GsonTypes
import com.ralrevel.toc.util.getResColor
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.google.gson.JsonElement
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dranotia.photoalbum.PhotoAlbum
import com.dranotia.photoalbum.data.PhotoAlbumConfig

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_car_frend_post.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Receives image clicks through `OnInputClickListener.onItemClick`, which removes that image and
 * joins the text around it.
 */
class PostActivity : BaseActivity(), OnInputClickListener {
    /**
     * Inflated with `rv_input` as parent only for layout params and not attached. It becomes the
     * adapter header, so adapter positions are input indices plus `getHeaderCount()`.
     */
    private val headerView by lazy {
        LayoutInflater.from(this)
            .inflate(R.layout.layout_post_header, findViewById(R.id.rv_input), false)
    }
    /**
     * Built lazily on the current `inputs` instance. When `inputs` is later replaced by a restored
     * draft, `refreshItems` must be called so the adapter follows the new list.
     */
    private val adapter by lazy {
        PostInputAdapter().setItems(inputs)
            .addHeaderView(headerView)
            .setOnInputClickListener(this)
    }
    /**
     * Assigned in `onCreate` from `headerView`; the `notNull` delegate throws if it is read before
     * then.
     */
    private var rvTabs: RecyclerView by Delegates.notNull()
    /**
     * The category list passed in by the caller; `selectedTab` is an index into it and `publish()`
     * sends `tabs[selectedTab].id`.
     */
    private val tabs by lazy {
        intent.getSerializableExtra("categoryList") as List<PostGetCategorysInfo>
    }
    /**
     * App-private folder that holds compressed or copied images; `closeEditor` empties it, but
     * saving a draft does not.
     */
    private val outFileDir by lazy { File(filesDir, "post") }

    /**
     * Set when the target lies below the visible rows. The next scroll-state change then repeats
     * `scrollToInputPosition`, which can compute an exact offset once the target is on screen.
     */
    private var pendingScroll = false
    private var scrollTarget = 0
    /**
     * True while a publish waits for uploads. It is cleared when the last upload triggers
     * `publish()`, when an upload fails, or when `finish()` opens the save dialog.
     */
    private var publishPending = false
    /**
     * Request codes that `onActivityResult` uses to tell album results from camera results.
     */
    private val pickImageRequest = 240
    private val cameraRequest = 241
    private var inputs: ArrayList<IPostInput> = ArrayList()
    /**
     * -1 means no tab is chosen yet.
     */
    private var selectedTab: Int = -1
    /**
     * Keyed by absolute file path, the same string stored as `PostImage.filePath`, so
     * `onItemClick` and `onDestroy` can find an image's task. A re-upload of the same path
     * replaces the entry.
     */
    private val uploadTasks = HashMap<String, UploadFile>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_frend_post)

        //标题栏
        setupTitleBar("编辑内容", R.drawable.ic_post_close, 0)
        icon1.setOnClickListener { finish() }
        tv_right.text = "发表"
        tv_right.setTextColor(getResColor(R.color.yellow_ff6600))
        tv_right.setOnClickListener { publish() }

        //输入框
        val text = PostText()
        // The editor starts with one empty text input, so a tap on blank space always has an input
        // to focus.
        inputs.add(text)
        rv_input.adapter = adapter
        // Only observes touches: `onInterceptTouchEvent` returns false, so item views still get
        // every event.
        rv_input.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

            var clickedView //记录手指抬起时点击到的item的view
                    : View? = null
            val gestureDetector //手势识别
                    = GestureDetector(
                this@PostActivity,
                object : GestureDetector.SimpleOnGestureListener() {
                    /**
                     * 点击空白处（未点到item）时聚焦最后一个输入框
                     */
                    override fun onSingleTapUp(e: MotionEvent?): Boolean {
                        if (clickedView == null) {
                            // Last input position is the list size minus one plus the header
                            // count. For example, three inputs and one header give adapter
                            // position 3.
                            showKeyboardAt(inputs.size - 1 + adapter.getHeaderCount())
                            return true
                        }
                        return false
                    }
                }
            )

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // `clickedView` is filled only on ACTION_UP over a child, before the detector sees
                // that event. `onSingleTapUp` can therefore tell a tap on blank space (null) from
                // a tap on an item.
                clickedView = if (e.action != MotionEvent.ACTION_UP) null else rv.findChildViewUnder(e.x, e.y)
                gestureDetector.onTouchEvent(e)
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        })
        rv_input.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // A pending far scroll is finished on the first state change after it started,
                // whatever the new state is.
                if (pendingScroll) {
                    pendingScroll = false
                    scrollToInputPosition(scrollTarget)
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止滚动再操作
                    if (pendingPosition >= 0) {
                        if (!showKeyboardAt(pendingPosition)) {
                            scrollToInputPosition(pendingPosition)
                        } else {
                            pendingPosition = -1
                        }
                    }
                }
            }
        })

        //图片
        fun countImages(): Int {
            var count = 0
            inputs.forEach {
                if (it.inputType == TYPE_IMAGE) {
                    count++
                }
            }
            return count
        }

        // Sets the album screen's colours globally before it is launched below.
        PhotoAlbumConfig.setConfig(
            PhotoAlbumConfig.PhotoAlbumConfigBuilder()
                .setStatusBarColor(getResColor(R.color.colorPrimaryDark))
                .setToolbarColor(getResColor(R.color.colorPrimary))
                .setTextColor(getResColor(R.color.text1))
                .build()
        )
        iv_pic.setOnClickListener {
            // The total is capped at 20 images. With 15 already present, the album allows 5 more,
            // and at 20 the album is not opened.
            val addImageCount = countImages()
            if (addImageCount >= 20) {
                showToast("您最多可上传20张照片")
                return@setOnClickListener
            }
            PermissionRequest.with(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).request(object : PermissionCallback {
                override fun permit() {
                    // The chosen paths come back in `onActivityResult` under `pickImageRequest`.
                    startActivityForResult(
                        PhotoAlbum(this@PostActivity)
                            .setShowCamera(false)
                            .setLimitCount(20 - addImageCount)
                            .setSingleChoiceShowBox(false)
                            .getStartIntent(),
                        pickImageRequest
                    )
                }
            })
        }

        //标签
        rvTabs = headerView.findViewById(R.id.rv_tabs)
        // Adds 15dp spacing between tabs.
        rvTabs.addItemDecoration(ItemColorDecoration(dip(15)))
        (rvTabs.layoutManager!! as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
        rvTabs.adapter = RPAdapter<PostGetCategorysInfo>(this, tabs)
            .setLayoutId(R.layout.item_post_tab)
            .setConverter(object : PositionedItemConverter<PostGetCategorysInfo> {
                override fun convert(
                    holder: ViewHolderHelper,
                    item: PostGetCategorysInfo,
                    position: Int
                ) {
                    val text = holder.findView<CheckBox>(R.id.text)
                    // The checked state is derived only from `selectedTab`. A click stores the new
                    // index and rebinds every tab, so exactly one box shows as checked.
                    text.isChecked = position == selectedTab
                    text.text = item.name
                    holder.getView().setOnClickListener {
                        selectedTab = position
                        rvTabs.adapter?.notifyDataSetChanged()
                    }
                }
            })

        iv_camera.setOnClickListener {
            if (countImages() >= 20) {
                showToast("您最多可上传20张照片")
                return@setOnClickListener
            }
            //拍照
            PermissionRequest.with(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).request(object : PermissionCallback {
                override fun permit() {
                    // The camera app writes the full photo to a timestamp-named file in public
                    // DCIM, passed as a FileProvider URI. `cameraFile` keeps that file for
                    // `onActivityResult`.
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    val fileName = System.currentTimeMillis().toString() + ".jpg"
                    cameraFile = File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        fileName
                    )
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            this@PostActivity,
                            "com.privetor.activity.fileprovider",
                            cameraFile!!
                        )
                    )
                    try {
                        startActivityForResult(intent, cameraRequest)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            })
        }

        //定位选中 column_id 对应的标签
        val columnId = intent.getStringExtra("column_id") ?: ""
        // Preselects the first tab whose `column_id` matches the extra. With no match,
        // `selectedTab` stays -1.
        for (index in tabs.indices) {
            if (tabs[index].column_id == columnId) {
                if (selectedTab != index) {
                    selectedTab = index
                    rvTabs.adapter?.notifyDataSetChanged()
                    rvTabs.scrollToPosition(selectedTab)
                }
                break
            }
        }

        //读取缓存
        headerView.findViewById<EditText>(R.id.et_title).run {
            // `post` defers focus until the title field is laid out.
            post { showKeyboard(this) }
        }
        // Reading and parsing the draft run on a background thread, and only the view updates go
        // back to the UI thread.
        doAsync {
            val json = PrefsUtil.getString(this@PostActivity, "car_friend_input_content")
            if (json != null) {
                val inputContent = json.parseInputContent()
                uiThread {
                    headerView.findViewById<EditText>(R.id.et_title)
                        .setText(inputContent.title)
                    // `inputs` is replaced by the restored list and the adapter is pointed at it.
                    // Images not yet uploaded are sent again from their local paths, which survive
                    // because saving a draft skips `deleteImageFiles`.
                    inputs = inputContent.inputs
                    adapter.refreshItems(inputs)
                    //上传图片
                    inputs.forEach {
                        if (it.inputType == TYPE_IMAGE && !((it) as PostImage).uploadSuccess) {
                            uploadImage(File(it.filePath))
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks one of three cases from the first and last visible layout positions. For example, with
     * rows 4..9 visible and target 6, child index 2 is scrolled by its `top` so it reaches the top
     * edge. With target 12, a smooth scroll starts and `pendingScroll` makes the next state change
     * run this again.
     */
    private fun scrollToInputPosition(target: Int) {
        val first = rv_input.getChildLayoutPosition(rv_input.getChildAt(0))
        val last = rv_input.getChildLayoutPosition(rv_input.getChildAt(rv_input.childCount - 1))

        if (target < first) {
            //在当前可见项上方
            rv_input.smoothScrollToPosition(target)
        } else if (target <= last) {
            //在当前可见项中,计算target在列表中的索引
            val index = target - first
            //校验索引范围
            if (index < 0 || index >= rv_input.childCount) {
                // Guards against a child count that changed since `first` and `last` were read.
                return
            }
            //获取需要跳转到的item
            val targetView = rv_input.getChildAt(index)
            //获取偏移量
            val top = targetView.top
            //执行偏移
            rv_input.smoothScrollBy(0, top)
        } else {
            //在当前可见项下方
            rv_input.smoothScrollToPosition(target)
            pendingScroll = true
            scrollTarget = target
        }
    }

    /**
     * Walks `inputs` in order, joining each item's `html` into `content`. It counts images and the
     * characters of text inputs. Images not yet uploaded are counted but skipped, their html
     * included, and their paths are collected for re-upload.
     */
    private fun publish() {
        val imageUrls = ArrayList<String>()
        val pendingUploadPaths = ArrayList<String>()
        var imgCount = 0
        var wordCount = 0
        var content = ""
        inputs.forEach {
            if (it.inputType == TYPE_IMAGE) {
                imgCount++
                if (!((it as PostImage).uploadSuccess)) {
                    //等待上传
                    pendingUploadPaths.add(it.filePath)
                    return@forEach
                }
                imageUrls.add(it.url!!)
            }
            if (it.inputType == TYPE_TEXT) {
                wordCount += (it as PostText).text.length
            }
            content += it.html
        }

        // A tab must be chosen; the -1 default fails this check.
        if (selectedTab !in 0..tabs.size) {
            showToast("请选择一个标签")
            return
        }

        // Images alone count as body content; the title does not.
        if (wordCount == 0 && imgCount == 0) {
            showToast("请输入正文")
            return
        }

        // The 5000 limit counts only text-input characters, excluding the title.
        if (wordCount > 5000) {
            showToast("您最多可输入5000个文字")
            return
        }
        hideEmptyView()

        //发表
        if (pendingUploadPaths.isNotEmpty()) {
            //等待上传
            for (it in pendingUploadPaths) {
                uploadImage(File(it))
            }
            //等待发表
            publishPending = true
            return
        }

        // The request carries the chosen tab's `id`, the title, the joined html and one indexed
        // image parameter per uploaded URL.
        HttpHelper.newRequest(this)
            .setUrl("topic_authorized/save_topic")
            .addParams(ApiClient.buildParams(ApiClient.DEFAULT_TYPE))
            .addParam("category_id", tabs[selectedTab].id)
            .addParam("title", headerView.findViewById<TextView>(R.id.et_title).text.toString())
            .addParam("content", content).apply {
                // For example, two URLs are sent as `images[0]` and `images[1]`, in body order.
                for (i in 0 until imageUrls.size) {
                    addParam("images[$i]", imageUrls[i])
                }
            }.post(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                    dismissProgress()
                    // A reply the helper does not count as success shows the server's `msg` and
                    // keeps the editor open.
                    if (!HttpHelper.isSuccess(result)) {
                        showToast(result?.msg)
                        return
                    }
                    //发表成功
                    AnalyticsTracker.reportKeyValueEvent("发帖成功", "来源", "发帖编辑页")

                    //发表成功提示
                    val version = CommonUtils.getVersionCode(this@PostActivity)
                    // The longer hint is shown once per app version code; after it is shown that
                    // version is stored, so later posts under the same version get the short
                    // toast.
                    if (PrefsUtil.getInt(this@PostActivity, "car_friend_post_version") != version) {
                        Toast.makeText(
                            this@PostActivity,
                            "发表成功，可在【个人中心-我的帖子】中查看",
                            Toast.LENGTH_SHORT
                        ).show()
                        PrefsUtil.putInt(this@PostActivity, "car_friend_post_version", version)
                    } else {
                        Toast.makeText(this@PostActivity, "发表成功", Toast.LENGTH_SHORT).show()
                    }
                    TaskReporter.reportTasks("task_post")

                    // Clears the draft and the local image copies, then closes without the save
                    // dialog.
                    closeEditor()
                }

                override fun onFailed(msg: String?) {
                    dismissProgress()
                    showToast(msg)
                }
            })

    }

    /**
     * 退出时删除图片文件
     */
    private fun deleteImageFiles() {
        // Deletes only plain files directly inside `outFileDir`. `listFiles()` gives null when the
        // folder does not exist, and `also` then skips the loop.
        doAsync {
            val files = outFileDir.listFiles()
            files?.also { value ->
                value.forEach { if (it.isFile) it.delete() }
                Log.i("PostActivity", "deleteImageFile: ")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. For the camera, `cameraFile` then stays set until the
        // next capture replaces it.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == pickImageRequest) {
            //相册
            val paths = PhotoAlbum.parseResult(data)
            if (paths.isEmpty()) {
                return
            }
            hideEmptyView()
            doAsync {
                //压缩
                for (i in 0 until paths.size) {
                    val file = compressImage(File(paths[i]))
                    paths[i] = file.absolutePath
                }
                uiThread {
                    insertImages(paths)
                    for (path in paths) {
                        uploadImage(File(path))
                    }
                }
            }

        } else if (requestCode == cameraRequest) {
            //拍照
            doAsync {
                // The photo is compressed, then the DCIM original is deleted and the field
                // cleared. The upload uses the compressed copy, so deleting the original does not
                // affect it.
                cameraFile?.also {
                    val file = compressImage(it)
                    uiThread {
                        insertImage(file.absolutePath)
                        uploadImage(file)
                    }
                    try {
                        cameraFile?.delete()
                    } catch (e: IOException) {
                    } finally {
                        cameraFile = null
                    }
                }
            }

        }
    }

    @WorkerThread
    @Throws(IOException::class, SecurityException::class)
    private fun copyFile(file: File, newFile: File) {
        // An existing target is removed first, then the whole source channel is copied from offset
        // 0.
        if (newFile.exists()) {
            newFile.delete()
        }
        FileInputStream(file).channel.use { inChannel ->
            FileOutputStream(newFile).channel.use { outChannel ->
                outChannel.transferFrom(inChannel, 0, inChannel.size())
            }
        }
    }

    /**
     * Keeps the extension from the last dot and prefixes millis plus a random 0..999999 number.
     * For example, `a.b.png` becomes `<millis>_<n>.png`, and a name without a dot gets no
     * extension.
     */
    private fun generateFileName(file: File): String {
        val fileName = file.name
        val extPoint = fileName.lastIndexOf(".")
        val ext = if (extPoint == -1) "" else fileName.substring(extPoint)
        return System.currentTimeMillis().toString() + "_" + (Math.random() * 1000000).toInt() + ext
    }

    @WorkerThread
    @Throws(IOException::class, SecurityException::class)
    private fun compressImage(file: File): File {
        // GIFs are copied byte for byte, because decoding to a Bitmap would keep only one frame.
        val fileName = file.name
        if (fileName.endsWith(".gif")) {
            //复制
            if (!outFileDir.exists()) {
                outFileDir.mkdirs()
            }
            val newFile = File(outFileDir, generateFileName(file))
            copyFile(file, newFile)
            return newFile
        }
        // 源文件的高度和宽度
        var options = BitmapFactory.Options()
        // The first decode reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true
        options.inPreferredConfig = Bitmap.Config.RGB_565
        BitmapFactory.decodeFile(file.absolutePath, options)
        // 对图片进行压缩，是在读取的过程中进行压缩，而不是把图片读进了内存再进行压缩
        val outWidth = options.outWidth
        val widthPixels = resources.displayMetrics.widthPixels
        // The sample size is the width ratio to the screen, rounded. For example, 3000px on a
        // 1080px screen gives 2.78 + 0.5, so 3; the decoder rounds this down to a power of two, 2.
        // A 1500px image gives 1.89, so 1. Height is not considered.
        options.inSampleSize =
            if (outWidth > widthPixels) (outWidth * 1.0f / widthPixels + 0.5f).toInt() else 1
        options.inJustDecodeBounds = false
        // The second decode loads the subsampled pixels for re-encoding at quality 50 into a fresh
        // file.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        if (!outFileDir.exists()) {
            outFileDir.mkdirs()
        }
        val newFile = File(outFileDir, generateFileName(file))
        if (newFile.exists()) {
            newFile.delete()
        }
        ImageUtils.saveJpeg(newFile, bitmap, 50)
        return newFile
    }

    /**
     * Every call creates a new task and stores it under the file's path. The callbacks find the
     * matching `PostImage` by comparing that path.
     */
    private fun uploadImage(file: File) {
        Log.i("PostActivity", "upload: ${file.absolutePath}")
        //上传
        val uploadFile = UploadFile(file, 0)
        uploadTasks[file.absolutePath] = uploadFile
        QiniuUploader.uploadWithCallback(application, uploadFile, object : UploadCallback {
            override fun onSuccess(result: String) {
                Log.i("PostActivity", "onDone: ${file.absolutePath}")
                // Counts all images and the uploaded ones while marking the matching image as
                // done. For example, with three images, two already uploaded and this one third,
                // `doneCount` reaches 3 and equals `imgCount`.
                var imgCount = 0
                var doneCount = 0
                inputs.forEach {
                    if (it.inputType != TYPE_IMAGE) {
                        return@forEach
                    }
                    it as PostImage
                    imgCount++
                    if (it.filePath == file.absolutePath) {
                        val tokenType = object : TypeToken<UploadPicBean>() {}.type
                        val type = if (tokenType is ParameterizedType && GsonTypes.isWildcard(tokenType))
                            tokenType.rawType
                        else
                            GsonTypes.removeWildcards(tokenType)
                        // The matching image takes `domain` and `pic` (as `url`) from the JSON
                        // result; `publish()` later sends `url`.
                        val bean: UploadPicBean = Gson().fromJson(result, type)
                        it.run {
                            uploadSuccess = true
                            domain = bean.domain
                            url = bean.pic
                        }
                        Log.i("PostActivity", "onDone: ${it.domain}${it.url}")
                        doneCount++
                        return@forEach
                    }
                    if (it.uploadSuccess) {
                        doneCount++
                    }
                }
                // `publishPending` is cleared before calling `publish()`, so only one completion
                // starts the post.
                if (publishPending && doneCount == imgCount) {
                    publishPending = false
                    publish()
                }
            }

            override fun onProgress(percent: Float) {
            }

            // While a publish waits, a failure cancels it with a toast. Otherwise the failure is
            // only logged, and the image stays un-uploaded for the next `publish()` to retry.
            override fun onFailure(e: IOException) {
                Log.i("PostActivity", "onFail: ${file.absolutePath}")
                e.printStackTrace()
                //上传失败
                if (publishPending) {
                    dismissProgress()
                    showToast("发表失败")
                    publishPending = false
                }
            }
        })
    }

    /**
     * Holds the camera's target file between launching the camera and `onActivityResult`.
     */
    private var cameraFile: File? = null
    private var pendingPosition: Int = -1

    /**
     * Inserts at the focused input, clamped to the last one, and assumes that input is a
     * `PostText`. Images are interleaved with empty texts, so two images are never adjacent. The
     * cursor case decides the rest. For example, with "hello" at index 0, one header and the
     * cursor at 5, inputs become [hello, image, empty] and the target is 1 - 1 + 2 + 1 = 3, the
     * new empty text.
     */
    private fun insertImages(paths: List<String>) {
        //查找光标位置
        var position = adapter.getFocusedPosition()
        val maxPosition = inputs.size - 1
        if (position < 0 || position > maxPosition) {
            position = maxPosition
        }
        val text = inputs[position] as PostText
        val length = text.text.length
        var textCursorPosition = adapter.getCursorPosition(length)
        val imageCount = paths.size
        val newInputs = ArrayList<IPostInput>()
        for (i in 0 until imageCount) {
            val url = paths[i]
            newInputs.add(PostImage(url))
            if (i < imageCount - 1) {
                newInputs.add(PostText())
            }
        }
        val emptyInput = PostText()
        var scrollPositionDelta = 0
        // With the cursor at 2, "hello" is split: "he" is placed before the image and "llo" is
        // kept after it, giving [he, image, llo] with target 0 + 0 + 2 + 1 = 3.
        when (textCursorPosition) {
            0 -> {
                // At the start of the first input, the image goes first and no empty text is added
                // before it.
                if (position > 0) {
                    //在当前文本输入框开头增加图片
                    newInputs.add(0, emptyInput)
                }
            }
            length -> {
                newInputs.add(emptyInput)
                scrollPositionDelta -= 1
                position += 1
            }
            else -> {
                //在光标处插入图片
                //截断原来的字符串
                val end = text.text.substring(textCursorPosition, length).trimStart('\n')
                //前半部分作为新增的text
                emptyInput.text = text.text.substring(0, textCursorPosition)
                //原text赋值为后半部分
                text.text = end
                newInputs.add(0, emptyInput)
            }
        }
        //插入集合
        inputs.addAll(position, newInputs)
        adapter.notifyDataSetChanged()
        //滚动至新插入内容后的输入框
        val target =
            position + scrollPositionDelta + newInputs.size + adapter.getHeaderCount()
        scrollToInputPosition(target)
        //新插入的输入框，通过手动回调聚焦
        dismissProgress()
        // Focus is tried 100ms later, after layout. If the holder still does not exist,
        // `pendingPosition` is retried when scrolling goes idle.
        rv_input.postDelayed(
            {
                if (!showKeyboardAt(target)) {
                    pendingPosition = target
                }
            }, 100
        )
    }

    private fun insertImage(path: String) {
        val paths = ArrayList<String>()
        paths.add(path)
        insertImages(paths)
    }

    /**
     * `position` is an index in `inputs`. The image is removed, and the text before it is joined
     * into the text after it with a newline before that earlier text is removed. For example, [x,
     * image, y] clicked at 1 becomes [x\ny]. With one header, adapter position 1 is then that
     * merged text, so `focus` needs no change.
     */
    override fun onItemClick(position: Int) {
        var focus = position
        val image = inputs.removeAt(position) as PostImage
        //合并前后两个输入框文字
        if (position - 1 >= 0) {
            val prev = inputs[position - 1] as PostText
            if (StringUtils.isNotEmpty(prev.text)) {
                val curr = inputs[position] as PostText
                if (StringUtils.isEmpty(curr.text)) {
                    curr.text = prev.text
                } else {
                    curr.text = prev.text + "\n" + curr.text
                }
            }
            inputs.removeAt(position - 1)
        }
        adapter.notifyDataSetChanged()
        // Only at index 0, where no text came before, is the header offset added to reach the
        // following text.
        if (focus <= 0) {
            //同步headerView item数目
            focus += adapter.getHeaderCount()
        }
        rv_input.smoothScrollToPosition(focus)
        //获取焦点
        rv_input.postDelayed(
            {
                if (!showKeyboardAt(focus)) {
                    pendingPosition = focus
                }
            }, 100
        )
        doAsync {
            // The local copy is deleted in the background.
            File(image.filePath).delete()
        }
        QiniuUploader.uploadFile(application, uploadTasks[image.filePath])
    }

    /**
     * Returns false when the row is not laid out or is not an `InputHolder`, such as an image or
     * the header, so callers can store the position and retry.
     */
    private fun showKeyboardAt(position: Int): Boolean {
        Log.i("PostActivity", "showKeyboardByPosition: $position")
        val holder =
            rv_input.findViewHolderForAdapterPosition(position) ?: return false
        if (holder !is InputHolder) {
            return false
        }
        showKeyboard(holder.editText)
        Log.i("PostActivity", "showKeyboardByPosition: showSuccess")
        return true
    }

    private fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        // Moves the cursor to the end before showing the keyboard.
        val length = editText.text.length
        if (length > 0) {
            editText.setSelection(length)
        }
        KeyboardHelper.show(editText)
    }

    override fun finish() {
        // An editor with every input empty and no title closes at once and clears any stored
        // draft.
        val isEmptyInputs = inputs.all { it.isEmpty }
        val title = headerView.findViewById<TextView>(R.id.et_title).text.toString()
        if (isEmptyInputs && StringUtils.isEmpty(title)) {
            closeEditor()
        } else {
            // Cleared so that an upload finishing while the dialog is open does not post.
            publishPending = false
            //保存草稿后关闭
            val submitAction: (View) -> Unit = {
                PrefsUtil.putString(this, "car_friend_input_content", InputContent(title, inputs).toJson())
                super.finish()
            }
            BaseDialogBuilder(this).setMessage("是否保存，下次继续编辑？")
                .setPositiveText("保存")
                .setNegativeText("不保存")
                .setNegativeListener {
                    closeEditor()
                }
                .setPositiveListener(submitAction)
                .create().show()
        }
    }

    /** Closes the page as such, without the save-draft question of finish(). */
    private fun finishWithoutAsking() = super.finish()

    /**
     * Lets other code close the page past the save dialog and read the live `inputs` list
     * instance.
     */
    companion object {
        fun superFinish(activity: PostActivity) = activity.finishWithoutAsking()

        fun getInputs(activity: PostActivity): ArrayList<IPostInput> = activity.inputs
    }

    /**
     * Removes the draft, deletes the local images, bypasses the dialog in `finish()` and plays the
     * slide-down exit.
     */
    private fun closeEditor() {
        PrefsUtil.remove(this, "car_friend_input_content")
        deleteImageFiles()
        super.finish()
        overridePendingTransition(0, R.anim.down_out)
    }

    /**
     * Each image still not uploaded has its stored task passed to `QiniuUploader.uploadFile`. One
     * toast follows if any such image exists, including when a draft was just saved.
     */
    override fun onDestroy() {
        var imageFailed = false
        inputs.forEach {
            if (it.inputType == TYPE_IMAGE) {
                it as PostImage
                //检测图片状态，处理未完成的上传
                if (!it.uploadSuccess) {
                    imageFailed = true
                    QiniuUploader.uploadFile(application, uploadTasks[it.filePath])
                }
            }
        }
        if (imageFailed) {
            showToast("发表失败")
        }
        super.onDestroy()
    }
}
