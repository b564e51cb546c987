/*
 * Shows a bottom-anchored dialog where the user writes a comment on the item named by the "uuid"
 * argument, prefilled from the "comment" argument and optionally hinted. Submitting non-empty text
 * posts it with that uuid while a loading dialog is shown. On success it builds a TopicComment
 * from the response, passes it with the returned counts to the listener, then dismisses. Every
 * dismissal reports the field's remaining text to the listener as the draft, and after a
 * successful post that text has already been cleared. The first onResume widens the window and
 * raises the keyboard.
 */
package com.ralrevel.toc.module.video

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
import com.privetor.api.ApiClient
import com.privetor.net.HttpHelper
import com.ralrevel.toc.helper2.SimpleTextWatcher
import com.ralrevel.toc.module.dialog.BaseDialogFragment
import com.ralrevel.toc.util.StringUtils
import com.ralrevel.toc.util.ToastUtil
import com.ralrevel.toc.util.select
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import kotlinx.android.synthetic.main.fragment_topic_comment.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class VideoCommentDialog : BaseDialogFragment() {
    /**
     * Created on first access in submitComment, so it uses the fragment's context at that time,
     * and the same instance is shown and dismissed for every request.
     */
    private val loading by lazy {
        LoadingDialog(context).apply {
            setMessage("提交中")
        }
    }

    /**
     * A missing arguments bundle or key both give an empty string, so the request and both
     * listener callbacks never receive null.
     */
    private val uuid by lazy { arguments?.getString("uuid", "") ?: "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Styles the window as a bottom sheet: no title bar, white background, bottom gravity and
        // the custom enter/exit animation.
        val window = dialog!!.window!!
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.white)

        window.attributes.gravity = Gravity.BOTTOM
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero elevation removes the window shadow; elevation only exists from API 21.
            window.decorView.elevation = 0f
        }
        window.setWindowAnimations(R.style.assess_dialog_anim)
        return inflater.inflate(R.layout.fragment_topic_comment, container, false)
    }

    /**
     * Guards the one-time width and keyboard setup in onResume, so resuming again does not repeat
     * it.
     */
    private var needsLayout = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_cancel.onClick {
            dismiss()
        }

        tv_submit.onClick {
            val text = et_comment.text.toString()
            // Text that StringUtils.isEmpty rejects is never sent; the user gets a toast instead.
            if (StringUtils.isEmpty(text)) {
                ToastUtil.showToast(this@VideoCommentDialog, "内容不能为空")
            } else {
                submitComment(text)
            }
        }

        val hint = arguments?.getString("hint")
        val comment = arguments?.getString("comment")
        if (StringUtils.isNotEmpty(hint)) {
            et_comment.hint = hint
        }
        // Added before setText below, so the prefilled draft also updates the submit color and the
        // counter.
        et_comment.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = s.isNullOrEmpty()
                tv_submit.setTextColor(isEmpty.select(0xFF999999, 0xFF2A8CFF).toInt())
                // The counter counts down from 200: a 30-character draft shows 170 remaining.
                tv_count.text = isEmpty.select("限200字以内", "还可以输入${200 - s!!.length}字")
            }
        })
        // Placing the cursor after the prefilled draft lets the user keep typing at its end;
        // skipped when nothing was prefilled.
        et_comment.setText(comment)
        val length = et_comment.text.length
        if (length > 0) et_comment.setSelection(length)
    }

    private fun submitComment(commentText: String) {
        loading.show()
        // Posts to topic_authorized/add_follow_comment with the default API parameters plus the
        // item uuid and the comment text.
        HttpHelper.newRequest(view)
                .buildUrl("topic_authorized/add_follow_comment")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .addParam("uuid", uuid)
                .addParam("comment", commentText)
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                        loading.dismiss()
                        // Only a successful result whose data is a JSON object is parsed; any
                        // other result shows the server's message and keeps the dialog open.
                        if (HttpHelper.isSuccess(result) && result!!.data.isJsonObject()) {
                            val data = result.data.getAsJsonObject()
                            val commentCount = data.getAsJsonPrimitive("comment_count").getAsString()
                            val newUUID = data.getAsJsonPrimitive("uuid").getAsString()
                            val commenter = data.getAsJsonPrimitive("commenter").getAsString()
                            val comment = data.getAsJsonPrimitive("comment").getAsString()
                            // head_img may be absent or not a primitive, so it falls back to an
                            // empty string, while the other fields are read directly.
                            val headUrl = data.get("head_img").let { if (it is JsonPrimitive) it.getAsString() else "" }

                            // Cleared before dismiss so onDismiss reports an empty draft and the
                            // posted text is not kept as a draft.
                            et_comment.setText("")
                            val topicCommentCount = data.getAsJsonPrimitive("topic_comment_count").getAsString()
                            // The local copy shows as just posted with zero praise, using the id
                            // and text the server returned rather than the typed text.
                            val topicComment = TopicComment().also {
                                it.uuid = newUUID
                                it.comment_time = "刚刚"
                                it.commenter = commenter
                                it.comment = comment
                                it.praise_count = "0"
                                it.head_img = headUrl
                            }
                            // Passes the dialog's item uuid, not the new comment's uuid, together
                            // with both counts as strings.
                            listener?.onCommentPosted(this@VideoCommentDialog.uuid, topicCommentCount, commentCount, topicComment)
                            dismiss()
                        } else {
                            ToastUtil.showToast(this@VideoCommentDialog, result?.msg)
                        }
                    }

                    // On request failure the loading dialog is hidden and the failure message is
                    // shown, leaving the typed text in place.
                    override fun onFailed(msg: String?) {
                        loading.dismiss()
                        ToastUtil.showToast(this@VideoCommentDialog, msg)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // 首次显示时铺满宽度并弹出软键盘
        if (needsLayout) {
            // The window fills the screen width and wraps its content height.
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            needsLayout = false
            // Posted so the keyboard request runs after the view has been attached and laid out.
            view!!.post(Runnable {
                (context!!.getSystemService(
                        Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(et_comment, 0)
            })
        }
    }

    /**
     * Set by the host; both callbacks used here receive the uuid argument as videoUUID.
     */
    var listener: CommentListener? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether by cancel or after a post, so the host always gets the
        // latest text.
        listener?.onDraftChanged(uuid, et_comment.text.toString())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Counts arrive as strings taken straight from the response.
     */
    interface CommentListener {
        fun getHostActivity(): FragmentActivity
        fun onCommentPosted(videoUUID: String, topicCommentCount: String?, commentCount: String?, comment: TopicComment)
        fun onDraftChanged(videoUUID: String, draft: String?)
    }
}
