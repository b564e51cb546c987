/*
 * Shares a new-car quote, described by a JSON string, into an IM chat with the seller. send()
 * waits for IM login and then resolves the seller's chat identify from the quote's tel. It builds
 * a custom card and a greeting text, then checks the send history before anything is sent. The
 * messages go out only when no recent matching record exists, and the history is then saved in a
 * child coroutine.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import com.privetor.activity.ActivityView
import com.ralrevel.toc.data.im.IMSendHis
import com.ralrevel.toc.util.getJsonString
import com.branerio.imui.help.IMHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 描述：新车报价
 **/
internal class SendNewCarQuote(
    private val view: ActivityView,
    private val json: String,
    private val activity: Activity
) {
    suspend fun CoroutineScope.send() {
        ImLoginManager.awaitLogin(view, "1")
        val tel = getJsonString(json, "tel")
        val title = getJsonString(json, "title")
        // A missing id or identify falls back to an empty string, so the calls below always
        // receive non-null arguments.
        val id = getJsonString(json, "id") ?: ""
        val userIdentify = ImHelper.fetchUserIdentify(view, "3", tel ?: "")
        val infoId = getJsonString(userIdentify, "identify") ?: ""
        val msg = "${ImLoginManager.getStoredNickName(activity)}：[新车零售] $title"
        val custom = ImHelper.buildArticleShare(view, json, infoId)
        val policy = IMHelp.msgBuildPolicy
        val message1 = policy.buildCustomMessage(custom, msg)
        val message2 = policy.buildTextMessage("你好，看到了你这个新车的报价，方便聊聊吗？")
        val storedSendHisId = ImLoginManager.getStoredIdentify(activity)
        val his = IMSendHis(storedSendHisId, id, tel, 1)
        val recentlySent = ImChatSender.insertHistory(activity, his)
        // If the scope was cancelled in the meantime, nothing is sent and no notice is shown.
        if (!isActive) {
            return
        }
        // The same quote was sent recently, so the messages are not sent again
        if (recentlySent) {
            ImChatSender.showIdentifyNotice(activity, infoId)
            return
        }
        ImChatSender.sendMessages(view, infoId, arrayListOf(message1, message2))
        ImChatSender.showIdentifyNotice(activity, infoId)
        launch {
            ImChatSender.saveHistory(activity, his)
        }
    }
}
