/*
 * Sends a shared video into a chat. It waits for login, resolves the recipient's chat identifier
 * from the video uuid, builds a share message and a greeting, then records a send-history entry.
 * The result of that record decides whether the messages go out.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import com.privetor.activity.ActivityView
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.data.im.IMSendHis
import com.ralrevel.toc.util.getJsonString
import com.branerio.imui.help.IMHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.sendVideoLambda(
    view: ActivityView,
    itemData: VideoListBean?,
    activity: Activity
) {
    var identify: String

    // Suspends until login completes, so every later lookup and send runs after it.
    ImLoginManager.awaitLogin(view, "5")

    val uuid = itemData?.uuid ?: ""

    val imUuidResult = ImHelper.fetchUserIdentify(view, "5", uuid)

    // A missing identify field becomes an empty recipient id, which later calls still use.
    val imUuid = getJsonString(imUuidResult, "identify") ?: ""

    val nickName = ImLoginManager.getStoredNickName(activity)

    val videoInfo = itemData?.videoInfo
    val sessionInfo = nickName + "：[小视频] " + videoInfo?.modelName
    val customDesc = ImHelper.buildVideoShare(view, itemData, imUuid)

    val msgBuildPolicy = IMHelp.msgBuildPolicy
    val customMessage = msgBuildPolicy.buildCustomMessage(customDesc, sessionInfo)
    val textMessage = msgBuildPolicy.buildTextMessage("你好，我对你这辆车感兴趣，方便聊聊吗？")

    identify = ImLoginManager.getStoredIdentify(activity)

    // The 5 matches the code passed to awaitLogin and fetchUserIdentify.
    val imSendHis = IMSendHis(identify, itemData?.uuid ?: "", 5)

    val inserted = ImChatSender.insertHistory(activity, imSendHis)

    // Stop if the scope was cancelled while the history was being written
    if (!isActive) {
        return
    }

    // When the insert returns true, only the notice is shown. When it returns false, both messages
    // are sent, and then sendHistory runs in a child coroutine this function does not wait for.
    if (inserted) {
        ImChatSender.showVideoNotice(activity, imUuid)
    } else {
        ImChatSender.sendMessages(view, imUuid, arrayListOf(customMessage, textMessage))
        ImChatSender.showVideoNotice(activity, imUuid)
        launch {
            ImChatSender.sendHistory(activity, imSendHis)
        }
    }
}
