/*
 * Bottom-anchored dialog fragment for writing a topic comment, or a reply to a comment, and
 * reporting the result to a host through CommentCallback. Its arguments supply the target uuid,
 * the comment type, an optional hint and a prefilled draft. onViewCreated wires the buttons and a
 * live character counter, and submitComment picks the endpoint from the type and posts the uuid
 * and text. On a usable response it builds a TopicComment from the returned fields, clears the
 * editor, calls the matching listener method and dismisses. Any dismissal then passes the editor's
 * current text to onDraftSaved, and the keyboard is raised once, on the first resume.
 */
package com.ralrevel.toc.module.topic

import android.os.Build
import android.os.Bundle
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.privetor.activity.R
import com.privetor.api.ApiClient
import com.privetor.component.LoadingDialog
import com.privetor.data.JsonObjectInfo
import com.privetor.data.topic.TopicComment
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

class TopicCommentDialog : BaseDialogFragment() {
    /**
     * Set by the host; while it is null, results and drafts are silently dropped.
     */
    var listener: CommentCallback? = null
    /**
     * Lazy, so the loading dialog is built on first submit, once the fragment has a context.
     */
    private val loading by lazy { LoadingDialog(context).apply { setMessage("提交中") } }
    /**
     * Missing arguments fall back to an empty uuid and to type 1, the plain topic-comment path.
     */
    private val uuid by lazy { arguments?.getString("uuid", "").orEmpty() }
    private val commentType by lazy { arguments?.getInt("commentType", 1) ?: 1 }
    /**
     * Makes onResume size the window and show the keyboard only once, not on every return to the
     * foreground.
     */
    private var pendingFocus = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // request a window without the title
        dialog!!.window!!.apply {
            // The title feature is requested before the content view is inflated and attached.
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(android.R.color.white)
            attributes.gravity = Gravity.BOTTOM
            // Elevation is only available from API 21, so older devices skip this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) decorView.elevation = 0f
            setWindowAnimations(R.style.assess_dialog_anim)
        }

        return inflater.inflate(R.layout.fragment_topic_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancel dismisses without submitting, so onDismiss still stores the typed text as a
        // draft.
        tv_cancel.onClick { dismiss() }
        tv_submit.onClick {
            val comment = et_comment.text.toString()
            // Blank input is stopped here with a toast, so no request is sent for it.
            if (StringUtils.isEmpty(comment)) {
                ToastUtil.showToast(this@TopicCommentDialog, "内容不能为空")
                return@onClick
            }
            submitComment(comment)
        }
        val hint = arguments?.getString("hint")
        val comment = arguments?.getString("comment")
        if (StringUtils.isNotEmpty(hint)) {
            et_comment.hint = hint
        }
        // Recolours the submit label and updates the counter on each edit; 200 is the limit shown,
        // so 150 typed characters leave "还可以输入50字".
        et_comment.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isEmpty = s == null || s.isEmpty()
                tv_submit.setTextColor(
                    select(isEmpty, 0xff999999L, 0xff2a8cffL).toInt()
                )

                tv_count.text =
                    select(isEmpty, "限200字以内", "还可以输入${200 - s!!.length}字")
            }
        })
        // Setting the prefilled draft fires the watcher above, so the counter and button colour
        // match it from the start; the cursor is then moved to the end.
        et_comment.setText(comment)
        if (et_comment.text.length > 0) {
            et_comment.setSelection(et_comment.text.length)
        }
    }

    private fun submitComment(comment: String) {
        // Type 1 posts a new topic comment and type 2 a reply to a comment.
        val topic = when (commentType) {
            1 -> "topic_authorized/add_comment"
            2 -> "topic_authorized/add_follow_comment"
            else -> ""
        }
        loading.show()
        HttpHelper.newRequest(view)
                .setUrl(topic)
                .setParams(ApiClient.buildParams(ApiClient.DEFAULT_CONFIG))
                .param("uuid", uuid)
                .param("comment", comment)
                .execute(object : HttpHelper.ResultCallback<JsonObjectInfo<JsonElement>>() {
                    override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                        loading.dismiss()
                        // Only a success result whose data is a JSON object is used; anything else
                        // falls through to the toast with the server message.
                        if (HttpHelper.isSuccess(result)) {
                            if (result!!.data.isJsonObject) {
                                val data = result.data.asJsonObject
                                val commentCount = data.getAsJsonPrimitive("comment_count").asString
                                val replyUuid = data.getAsJsonPrimitive("uuid").asString
                                val commenter = data.getAsJsonPrimitive("commenter").asString
                                val replyContent = data.getAsJsonPrimitive("comment").asString
                                // head_img may be missing or non-primitive, so it becomes an empty
                                // string instead of throwing.
                                val headImg = data["head_img"]
                                        .let { if (it is JsonPrimitive) it.asString else "" }
                                // Cleared before dismiss, so onDismiss saves an empty draft after
                                // a successful post.
                                et_comment.setText("")
                                when (commentType) {
                                    1 -> {
                                        listener?.onCommentAdded(commentCount, TopicComment().apply {
                                            setCommenter(commenter)
                                            setComment(replyContent)
                                            setComment_time("刚刚")
                                            setPraise_count("0")
                                            setUuid(replyUuid)
                                            setHead_img(headImg)
                                        })
                                    }
                                    2 -> {
                                        // Only replies read topic_comment_count, so the host can
                                        // update both the topic total and the parent comment's
                                        // reply count.
                                        val topicCommentCount = data.getAsJsonPrimitive("topic_comment_count").asString
                                        listener?.onReplyAdded(
                                                uuid, topicCommentCount, commentCount,
                                                TopicComment().apply {
                                                    setUuid(replyUuid)
                                                    setComment_time("刚刚")
                                                    setCommenter(commenter)
                                                    setComment(replyContent)
                                                    setPraise_count("0")
                                                    setHead_img(headImg)
                                                })
                                    }
                                    else -> {
                                    }
                                }
                                dismiss()
                                // Returning here skips the error toast below.
                                return
                            }
                        }
                        ToastUtil.showToast(this@TopicCommentDialog, result?.msg)
                    }

                    // Network or request failures just hide the loader and show the message; the
                    // dialog stays open with the text kept.
                    override fun onFailed(error: String?) {
                        loading.dismiss()
                        ToastUtil.showToast(this@TopicCommentDialog, error)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        if (pendingFocus) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            pendingFocus = false
            // Posted so the keyboard request runs after the view is attached and laid out.
            view!!.post {
                (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(et_comment, 0)
            }
        }
    }

    /**
     * The draft is reported before the framework's dismissal handling runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onDraftSaved(uuid, et_comment.text.toString())
        super.onDismiss(dialog)
    }

    /**
     * Implemented by the host to receive the posted comment or reply and the saved draft.
     */
    interface CommentCallback {
        fun onCommentAdded(commentCount: String?, comment: TopicComment)
        fun onReplyAdded(commentUuid: String, replyCount: String?, commentCount: String?, reply: TopicComment)
        fun onDraftSaved(uuid: String, draftContent: String?)
        fun getHostActivity2(): FragmentActivity
    }
}
