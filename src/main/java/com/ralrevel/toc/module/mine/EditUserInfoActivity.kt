/*
 * Lets the user edit the nickname, gender and head picture of a UserInfo passed in the "userInfo"
 * extra, and saves the changes to the server. Every edit goes into editedUserInfo, and isDiff
 * against the original decides the commit button's colour, whether commit does anything and
 * whether leaving asks to save. A picked image goes through PhotoAlbum and then EditHeadActivity,
 * whose returned bytes are written to temp.jpg and shown. On save that file is uploaded first and
 * its pic value added to the request map, then postUserInfo sends the map and returns the server's
 * UserInfo as the result.
 */
package com.ralrevel.toc.module.mine

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.jakewharton.rxbinding.widget.RxTextView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.UserInfo
import com.privetor.data.vin.UploadPicBean
import com.privetor.event.EventHolder
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.UiHelper
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.upload.UploadFile
import com.ralrevel.toc.helper2.QiniuUploader
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.module.integral.TaskReporter
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.applySchedulersWithLoading
import com.ralrevel.toc.util.getColorCompat
import com.ralrevel.toc.util.getString4
import com.ralrevel.toc.util.gson.isWildcard
import com.ralrevel.toc.util.gson.removeTypeWildcards
import com.ralrevel.toc.util.hide
import com.ralrevel.toc.util.loadCircleImageWithError
import com.ralrevel.toc.util.show
import com.branerio.permission.PermissionCallback
import com.branerio.permission.PermissionRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dranotia.photoalbum.PhotoAlbum
import com.dranotia.photoalbum.data.PhotoAlbumConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick

class EditUserInfoActivity : BaseActivity() {

    /**
     * The two request codes route results in onActivityResult: one for the album pick, one for the
     * head editor.
     */
    private val requestPickImage = 1000
    private val requestEditHead = 1001
    /**
     * Written by saveBitmapToFile and read by saveUserInfo; created lazily in the root of external
     * storage.
     */
    private val imageFile by lazy { File(Environment.getExternalStorageDirectory(), "temp.jpg") }

    /**
     * The original profile from the intent; stays null when no extra was passed, and isDiff
     * compares against it.
     */
    private var userInfo: UserInfo? = null
    /**
     * The working copy shown and sent; head_img holds the marker "new" once an edited picture has
     * been returned.
     */
    private val editedUserInfo = UserInfo()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_info)
        findViewById<ImageButton>(R.id.icon1).apply {
            setImageResource(R.drawable.left_arrow)
            onClick { finish() }
        }
        findViewById<TextView>(R.id.title).text = ""

        loadingDialog = LoadingDialog(this)
        loadingDialog.setMessage("")
        // The nullable cast makes a missing extra give null instead of throwing.
        userInfo = intent.getSerializableExtra("userInfo") as UserInfo?
        val nickname = if (userInfo == null) {
            UserInfoHelper.getUsername()
        } else {
            editedUserInfo.gender = userInfo!!.gender
            editedUserInfo.nick_name = userInfo!!.nick_name
            editedUserInfo.head_img = userInfo!!.head_img
            if (StringUtils.isEmpty(userInfo!!.nick_name)) userInfo!!.user_mobile else userInfo!!.nick_name
        }
        findViewById<EditText>(R.id.et_user_nickname).apply {
            setText(nickname)
            // Puts the cursor after the last character of the prefilled name.
            if (nickname != null && text.isNotEmpty()) {
                setSelection(text.length)
            }
        }

        findViewById<EditText>(R.id.et_user_sex).setText(when (userInfo?.gender) {
            "1" -> ""
            "2" -> ""
            else -> ""
        })

        // With no head image URL the layout's own picture stays in place.
        if (StringUtils.isNotEmpty(userInfo?.head_img)) {
            findViewById<ImageView>(R.id.iv_head).loadCircleImageWithError(userInfo?.head_img, R.drawable.img_head_portrait_user_big)
        }

        bindListeners()
    }

    private fun bindListeners() {
        // Nickname stream: a value with a leading space or a line break is rewritten and that
        // event dropped; the setText fires a new event with the cleaned text, which passes.
        // Example: " Tom" is set to "Tom", and the next event "Tom" reaches doOnNext.
        RxTextView.afterTextChangeEvents(findViewById<EditText>(R.id.et_user_nickname))
                .map { it.editable().toString() }.filter { text ->
                    val startsWithSpace = text.startsWith(" ")
                    if (startsWithSpace) {
                        findViewById<EditText>(R.id.et_user_nickname).setText(text.trimStart().toString())
                    }
                    val hasLineBreak = text.contains("\r") || text.contains("\n")
                    if (hasLineBreak) {
                        findViewById<EditText>(R.id.et_user_nickname).setText(text.replace("\r", "").replace("\n", ""))
                    }
                    !(startsWithSpace || hasLineBreak)
                }.doOnNext {
                    // Each accepted value updates the working copy and recolours the commit
                    // button: orange when isDiff reports a change, grey otherwise.
                    editedUserInfo.nick_name = it
                    findViewById<TextView>(R.id.tv_commit)
                            .setBackgroundResource(if (editedUserInfo.isDiff(userInfo)) R.drawable.button_2dp_orange else R.drawable.button_2dp_ccc)
                }.map {
                    // A non-empty name shows the clear icon; an empty one hides it.
                    it.isNotEmpty()
                }.subscribe {
                    findViewById<ImageView>(R.id.iv_del).apply {
                        if (it) {
                            show()
                        } else {
                            hide()
                        }
                    }
                }
        findViewById<ImageView>(R.id.iv_del).onClick {
            findViewById<EditText>(R.id.et_user_nickname).setText("")
        }
        // The album colours are set here, before any album is started from the image click below.
        PhotoAlbumConfig.setConfig(PhotoAlbumConfig.PhotoAlbumConfigBuilder()
                .setStatusBarColor(getColorCompat(R.color.colorPrimaryDark))
                .setToolbarColor(getColorCompat(R.color.colorPrimary))
                .setTextColor(getColorCompat(R.color.text1))
                .build())
        findViewById<FrameLayout>(R.id.fl_select_image).onClick {
            // The album opens only after storage and camera permissions are granted; it allows one
            // image and shows the camera.
            PermissionRequest
                    .with(this@EditUserInfoActivity, "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                    .request(object : PermissionCallback {
                        override fun permit() {
                            startActivityForResult(PhotoAlbum(this@EditUserInfoActivity).setShowCamera(true).setLimitCount(1).setSingleChoiceShowBox(false).getStartIntent(), requestPickImage)
                        }
                    })
        }
        findViewById<EditText>(R.id.et_user_sex).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change to the sex field, including those made by the popup, so the
                // gender code follows the displayed text.
                editedUserInfo.gender = getGenderValue()

                findViewById<TextView>(R.id.tv_commit)
                        .setBackgroundResource(if (editedUserInfo.isDiff(userInfo)) R.drawable.button_2dp_orange else R.drawable.button_2dp_ccc)
            }
        })
        // The row and the field share one listener; the keyboard is hidden before the popup
        // appears.
        val sexClickListener = View.OnClickListener {
            UiHelper.hideKeyboard(findViewById<EditText>(R.id.et_user_sex))
            showSexPopup()
        }
        findViewById<LinearLayout>(R.id.ll_sex).setOnClickListener(sexClickListener)
        findViewById<EditText>(R.id.et_user_sex).setOnClickListener(sexClickListener)
        findViewById<LinearLayout>(R.id.ll_nick).onClick {
            findViewById<EditText>(R.id.et_user_nickname).requestFocus()
            UiHelper.showKeyboard(findViewById<EditText>(R.id.et_user_nickname))
        }
        findViewById<TextView>(R.id.tv_commit).onClick {
            // Commit does nothing while no field differs from the original.
            if (editedUserInfo.isDiff(userInfo)) {
                saveUserInfo()
            }
        }
    }

    private fun saveUserInfo() {
        val map = HashMap<String, String>()
        val nickName = editedUserInfo.nick_name
        // An empty nickname stops the save with a toast before any request.
        if (!StringUtils.isNotEmpty(nickName)) {
            ToastUtil.show(this@EditUserInfoActivity, "昵称不能为空")
            return
        }

        map["nick_name"] = nickName
        val gender = editedUserInfo.gender

        // A null gender or code "0" is left out of the request.
        if (gender != null && "0" != gender) {
            map["gender"] = gender
        }
        // temp.jpg outlives the screen, so only a head picture picked on this visit is sent.
        if (editedUserInfo.head_img == "new" && imageFile.exists()) {
            // The dialog shown here is the one postUserInfo later hands to
            // applySchedulersWithLoading.
            loadingDialog.setMessage("")
            loadingDialog.show()
            QiniuUploader.uploadWithCallback(application, UploadFile(imageFile, 0), object : UploadCallback {
                override fun onSuccess(resStr: String) {
                    val type = object : TypeToken<UploadPicBean>() {}.type
                    // Gson gets the raw type when isWildcard reports a wildcard parameterized
                    // type, otherwise the result of removeTypeWildcards.
                    val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                    val bean = Gson().fromJson<UploadPicBean>(resStr, rawType)
                    // The uploaded picture's pic value is sent as head_img together with the other
                    // fields.
                    map["head_img"] = bean.pic
                    postUserInfo(map)
                }

                override fun onProgress(progress: Float) {

                }

                // On upload failure the dialog is closed and no profile request is sent.
                override fun onFailure(error: IOException) {
                    ToastUtil.show(this@EditUserInfoActivity, "")
                    loadingDialog.dismiss()
                }
            })
        } else {
            postUserInfo(map)
        }
    }

    private fun postUserInfo(map: HashMap<String, String>) {
        // The response is wrapped in BaseModel; only models passing trueStatus go on, and their
        // data is parsed into the saved UserInfo.
        ApiClient.postJson(true, ApiClient.TYPE_APP, "util/user_authorized/edit_user_info", map)
                .applySchedulersWithLoading(loadingDialog)
                .map { BaseModel(it.toString()) }
                .filter { it.trueStatus(this) }
                .map { Gson().fromJson(it.data, UserInfo::class.java) }
                .subscribe({
                    ToastUtil.show(this@EditUserInfoActivity, "")
                    // The nickname task is reported only when the server's profile has both a head
                    // image and a nickname.
                    if (StringUtils.isNotEmpty(it.head_img) && StringUtils.isNotEmpty(it.nick_name)) {
                        TaskReporter.reportTasks("task_nickname")
                    }
                    // After 800 ms the refresh event is posted, the new profile is returned under
                    // "new_user_info", and super.finish closes the screen without the
                    // unsaved-changes prompt.
                    window.decorView.postDelayed({
                        EventBus.getDefault().post(EventHolder.EventType.REFRESH_USER_INFO)
                        setResult(Activity.RESULT_OK, Intent().putExtra("new_user_info", it))
                        super.finish()
                    }, 800)
                }, {
                    // On error the screen stays open, so the user can retry.
                    ToastUtil.show(this@EditUserInfoActivity, this.getString4(R.string.network_error))
                    it.printStackTrace()
                })
    }

    // Maps the displayed sex text to the gender code sent to the server
    private fun getGenderValue(): String {
        val sexText = findViewById<EditText>(R.id.et_user_sex).text.toString()
        // Any other text yields "0", which saveUserInfo leaves out of the request.
        return when (sexText) {
            "" -> return "1"
            "" -> return "2"
            else -> "0"
        }
    }

    private fun showSexPopup() {
        val popView = View.inflate(this, R.layout.pop_edit_user_sex, null)
        // Focusable popup, full width and as tall as its content.
        val popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popView.findViewById<View>(R.id.tv_man).onClick {
            // Setting the field's text fires the sex watcher, which updates the gender and the
            // button colour.
            findViewById<EditText>(R.id.et_user_sex).setText("")
            popupWindow.dismiss()
        }
        popView.findViewById<View>(R.id.tv_woman).onClick {
            findViewById<EditText>(R.id.et_user_sex).setText("")
            popupWindow.dismiss()
        }
        popView.findViewById<View>(R.id.tv_cancel).onClick { popupWindow.dismiss() }
        // Any dismissal, including an outside touch, restores full window opacity.
        popupWindow.setOnDismissListener {
            val lp = window.attributes
            lp.alpha = 1f
            window.attributes = lp
        }

        popupWindow.isOutsideTouchable = true
        popupWindow.animationStyle = R.style.assess_dialog_anim
        popupWindow.showAtLocation(findViewById<EditText>(R.id.et_user_sex), Gravity.BOTTOM, 0, 0)
        val lp = window.attributes
        // The window is dimmed to 0.4 alpha while the popup is shown at the bottom.
        lp.alpha = 0.4f
        window.attributes = lp
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                requestPickImage -> {
                    // Only the first picked path is used; an empty list or empty path ends here.
                    val images = PhotoAlbum.parseResult(data)
                    if (images.isEmpty()) return
                    val image = images[0]
                    if (StringUtils.isEmpty(image)) return
                    // Sends the picked path to EditHeadActivity as "imagePath", with its result
                    // coming back under requestEditHead.
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivityForResult(this, EditHeadActivity::class.java, requestEditHead, arrayOf("imagePath" to image))
                }
                requestEditHead -> {
                    // The marker "new" makes saveUserInfo upload temp.jpg; the button turns orange
                    // without checking isDiff.
                    editedUserInfo.head_img = "new"
                    findViewById<TextView>(R.id.tv_commit)
                            .setBackgroundResource(R.drawable.button_2dp_orange)

                    // The edited bytes are written to temp.jpg in the background and decoded here
                    // for display.
                    val bytes = data.getByteArrayExtra("bitmapArray")
                    saveBitmapToFile(bytes)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
                    // A 120dp corner radius rounds the head image.
                    drawable.cornerRadius = dip(120).toFloat()
                    findViewById<ImageView>(R.id.iv_head).setImageDrawable(drawable)
                }
            }
        }
    }

    override fun finish() {
        // With unsaved changes leaving asks first: the negative choice closes without saving, and
        // the positive one saves, which closes the screen on success; the back arrow goes through
        // here too.
        if (editedUserInfo.isDiff(userInfo)) {
            BaseDialogBuilder(this)
                    .setMessage("是否保存资料？")
                    .setPositiveText("")
                    .setNegativeText("")
                    .setNegativeListener { super.finish() }
                    .setPositiveListener { saveUserInfo() }
                    .create()
                    .show()
        } else {
            super.finish()
        }
    }

    private fun saveBitmapToFile(bytes: ByteArray) {
        // Writes on a background thread, overwriting any previous temp.jpg.
        doAsync {
            val out = FileOutputStream(imageFile)
            out.write(bytes, 0, bytes.size)
            out.close()
        }
    }
}
