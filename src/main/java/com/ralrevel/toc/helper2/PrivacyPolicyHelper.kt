/*
 * Holds back a callback until the user has consented to the privacy policy. checkPrivacyAgreement
 * runs the callback at once in three cases: consent was already given in IndexAgreementState, the
 * server reports no positive version, or the version stored in PrefsUtil is at least the server's.
 * Otherwise it opens a dialog whose agree button saves the server version and then runs the
 * callback. That stored version is the state shared by saving and checking. fillPrivacyText builds
 * the linked policy text used by the dialog.
 */
package com.ralrevel.toc.helper2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.data.DataLoader
import com.privetor.util.BaseDialogBuilder
import com.privetor.util.UiHelper
import com.ralrevel.toc.helper.WebLinkSpan
import com.ralrevel.toc.module.index.IndexAgreementState
import com.ralrevel.toc.util.PrefsUtil

object PrivacyPolicyHelper {
    /**
     * This is the preference key under which the agreed server version is stored and later read.
     */
    const val privacyAgreementKey = "privacyAgreementVersion"

    /** 同意后保存当前版本号 */
    private fun saveAgreementVersion(context: Context?) {
        val serverVersion = DataLoader.getOnlineInfo().privacyAgreementVersion
        // Nothing is saved when the server version is not positive or there is no context, so any
        // earlier stored value stays in place.
        if (serverVersion > 0 && context != null) {
            PrefsUtil.put(context, privacyAgreementKey, serverVersion)
        }
    }

    /** 检查隐私协议是否需要重新同意。 */
    @JvmStatic
    fun checkPrivacyAgreement(activity: Activity?, callBack: () -> Unit) {
        // Consent is already given here, so the current version is recorded and later checks can
        // pass without a dialog.
        if (IndexAgreementState.agreed) {
            saveAgreementVersion(activity)
            return callBack()
        }
        val serverVersion = DataLoader.getOnlineInfo().privacyAgreementVersion
        if (serverVersion <= 0) {
            return callBack()
        }
        // A null activity yields 0, which forces the dialog. With a stored 4 and a server 5 the
        // dialog appears; with a stored 5 and a server 5 the callback runs directly.
        val agreedVersion = activity?.let { PrefsUtil.getLong(it, privacyAgreementKey) } ?: 0L
        if (agreedVersion > 0 && agreedVersion >= serverVersion) {
            return callBack()
        }
        // On this path the callback runs only from the dialog's agree listener.
        showPrivacyDialog(activity, callBack)
    }

    private fun showPrivacyDialog(activity: Activity?, callBack: () -> Unit) {
        val context: Context? = activity
        val textView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                setMargins(
                    UiHelper.dpToPx(context, 20f),
                    UiHelper.dpToPx(context, 16f),
                    UiHelper.dpToPx(context, 20f),
                    UiHelper.dpToPx(context, 20f),
                )
            }
            setTextColor(Color.parseColor("#666666"))
            setTextSize(14f)
        }
        // The dialog text leaves out the user-agreement link.
        fillPrivacyText(activity, textView, showUserAgreement = false)
        BaseDialogBuilder(activity)
            .setTitle("隐私政策")
            .setContentView(textView)
            .hideButtons()
            .setPositiveText("同意")
            .setCancelable(false)
            .setPositiveListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    saveAgreementVersion(activity)
                    callBack()
                }
            }).create().show()
    }

    /**
     * Appends the fixed intro, a link span to the privacy-policy page under DataLoader's server
     * URL, and optionally the user-agreement link. It then adds the closing text and applies
     * everything to msg with links enabled.
     */
    fun fillPrivacyText(activity: Activity?, msg: TextView, showUserAgreement: Boolean = true) {
        SpanTextBuilder()
            .appendText("感谢您使用星途个人版APP！我们非常重视您的个人信息和隐私保护。根据最新法律法规要求，我们更新了隐私政策，以向您说明我们在收集和使用您相关个人信息时的处理规则。\n\n请您仔细阅读并确认")
            .appendSpan("《隐私政策》", WebLinkSpan(activity, "${DataLoader.getServerURL()}/h5pages/H5pages/cappPrivacyPolicy")).also {
                if (showUserAgreement) {
                    it.appendSpan("、《星途用户使用协议》", WebLinkSpan(activity, "${DataLoader.getServerURL()}/h5pages/H5pages/cappUserAgreement"))
                }
            }
            .appendText("(特别是加粗或下划线标注的内容)，如您同意该政策内容，请点击“同意”按钮，开始使用我们的产品和服务，我们将严格按照协议内容使用和保护您的个人信息，为您提供更好的服务。")
            .applyToWithLinks(msg)
    }

}
