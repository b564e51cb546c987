package com.ralrevel.toc.module.im

import android.app.Activity
import com.privetor.activity.ActivityView
import com.privetor.data.CarBaseInfo
import com.ralrevel.toc.data.im.IMSendHis
import com.ralrevel.toc.util.getJsonString
import com.branerio.imui.help.IMHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * IM 会话发起：登录后获取对方 identify，记录发送历史，并按结果决定是否先发送招呼消息，
 * 最后打开会话；发送招呼消息后再异步保存 [IMSendHis]。
 */
internal object ImChatSender {

    /** 按车源打招呼（会话类型 7）。 */
    fun CoroutineScope.sendCarSourceGreeting(
        scope: ActivityView,
        unionId: String?,
        uiContext: Activity,
    ) {
        launch {
            ImLoginManager.tryImLogin(scope, "7")
            // Stays null when unionId is null, so both the identify lookup and toUser fall back to
            // an empty string.
            var tosellerId = unionId?.let { getJsonString(it, "user_id") }
            val identifyResult = ImHelper.getUserIdentify(
                scope,
                "7",
                tosellerId ?: ""
            )
            // A result without an "identify" field gives an empty identify, which is still used
            // for sending and opening.
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            val buildPolicy = IMHelp.getMsgBuildPolicy()
            val welcomeMsg =
                buildPolicy.buildTextMessage("你好，我对你的车源感兴趣，方便聊聊吗？")
            val fromuserId = ImLoginManager.getStoredIdentify(uiContext)
            val carHistory = IMSendHis(
                fromUser = fromuserId,
                toUser = tosellerId ?: "",
                imChatType = 7,
            )
            val inserted = insertHistory(uiContext, carHistory)
            // If the scope was cancelled during login, identify lookup or the history insert, stop
            // here so no greeting is sent and no chat is opened.
            if (!isActive) {
                return@launch
            }
            // 结果为 true 时不发送招呼消息
            if (inserted) {
                showIdentifyNotice(uiContext, identify)
                return@launch
            }
            sendGreetings(
                scope = scope,
                userIdentify = identify,
                messages = arrayListOf(
                    welcomeMsg
                )
            )
            showIdentifyNotice(uiContext, identify)
            // Saving runs as a child coroutine after the greeting is sent, so it is cancelled
            // along with this scope.
            launch { saveHistory(uiContext, carHistory) }
        }
    }

    /** 获取对方 identify 后直接打开会话（会话类型 6）。 */
    fun CoroutineScope.sendIdentifyNotice(
        scope: ActivityView,
        unionId: String?,
        uiContext: Activity,
    ) {
        launch {
            ImLoginManager.tryImLogin(scope, "6")
            val identifyResult = ImHelper.getUserIdentify(
                scope,
                "6",
                unionId ?: ""
            )
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            if (!isActive) {
                return@launch
            }
            showIdentifyNotice(uiContext, identify)
        }
    }

    /** 零售车源私信：发送车源卡片与招呼文本（会话类型 1）。 */
    fun CoroutineScope.sendRetailCarGreeting(
        scope: ActivityView,
        carBaseInfo: CarBaseInfo?,
        uiContext: Activity,
    ) {
        launch {
            ImLoginManager.tryImLogin(scope, "1")
            val identifyResult = ImHelper.getUserIdentify(
                scope,
                "1",
                carBaseInfo?.id ?: ""
            )
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            val fromNickName = ImLoginManager.getStoredNickName(uiContext)
            val fromSendStr = "${fromNickName}：[零售车源] ${carBaseInfo?.title}"
            val carShare = ImHelper.buildCarShare(scope, carBaseInfo, identify)
            val buildPolicy = IMHelp.getMsgBuildPolicy()
            val sendShareStr = buildPolicy.buildCustomMessage(carShare, fromSendStr)
            val greetMsg =
                buildPolicy.buildTextMessage("你好，我对你这辆车感兴趣，方便聊聊吗？")
            val fromuserId = ImLoginManager.getStoredIdentify(uiContext)
            val carHistory = IMSendHis(
                fromUser = fromuserId,
                toUser = carBaseInfo?.id ?: "",
                imChatType = 0,
            )
            val inserted = insertHistory(uiContext, carHistory)
            // If the scope was cancelled during login, lookup or insert, return without sending or
            // opening the chat.
            if (!isActive) {
                return@launch
            }
            // 结果为 true 时不发送卡片与招呼消息
            if (inserted) {
                showIdentifyNotice(uiContext, identify)
                return@launch
            }
            // The card is listed before the greeting text.
            sendGreetings(
                scope = scope,
                userIdentify = identify,
                messages = arrayListOf(
                    sendShareStr,
                    greetMsg
                )
            )
            showIdentifyNotice(uiContext, identify)
            // Saving runs as a separate child coroutine so opening the chat does not wait for it,
            // but cancelling the scope also cancels the save.
            launch { saveHistory(uiContext, carHistory) }
        }
    }

}
