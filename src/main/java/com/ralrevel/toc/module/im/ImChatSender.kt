/*
 * Starts IM chats from several pages, each flow running as a coroutine on an activity scope. A
 * flow waits for IM login, fetches the peer's identify through ImHelper by a numeric session type
 * and builds messages with IMHelp.msgBuildPolicy. Sending goes through sendMessages, which hands
 * each built message to the conversation manager; its suspend overload resumes once the last
 * message's result arrives. Some flows first query the im_send_his table: when a matching row
 * exists they only open ChatActivity. Otherwise they send, open the chat, and then write the row
 * in a child coroutine; the video flow reports back to the page's WebView instead.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import com.google.gson.Gson
import com.privetor.activity.R
import com.privetor.activity.ActivityView
import com.privetor.data.CarBaseInfo
import com.ralrevel.toc.data.im.IMSendHis
import com.ralrevel.toc.util.getJsonString
import com.branerio.imui.help.IMHelp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import android.content.ContentValues
import android.content.Context
import com.privetor.data.DataLoader
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.topic.VideoListBean
import com.ralrevel.toc.util.getActivityScope
import com.tencent.imsdk.TIMConversationType
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * IM 会话发起：登录后获取对方 identify，记录发送历史，并按结果决定是否先发送招呼消息，
 * 最后打开会话；发送招呼消息后再异步保存 [IMSendHis]。
 */
object ImChatSender {

    /** 按车源打招呼（会话类型 7）。 */
    fun CoroutineScope.sendCarSourceGreeting(
        scope: ActivityView,
        unionId: String?,
        uiContext: Activity,
    ) {
        // Steps run in order: login, identify lookup, history query, then either navigation alone
        // or sending followed by navigation and the history write.
        launch {
            ImLoginManager.awaitLogin(scope, "7")
            // Stays null when unionId is null, so both the identify lookup and infoId fall back to
            // an empty string.
            var tosellerId = unionId?.let { getJsonString(it, "user_id") }
            // The lookup key is the seller's user_id taken from the unionId JSON, not the raw
            // unionId string.
            val identifyResult = ImHelper.fetchUserIdentify(
                scope,
                "7",
                tosellerId ?: ""
            )
            // A missing "identify" field becomes "", and that empty value is still used for
            // sending and for the "peer" extra.
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            val buildPolicy = IMHelp.msgBuildPolicy
            val welcomeMsg =
                buildPolicy.buildTextMessage("你好，我对你的车源感兴趣，方便聊聊吗？")
            val fromuserId = ImLoginManager.getStoredIdentify(uiContext)
            // The query in hasHis matches this object on userId, infoId, subInfo and type; subInfo
            // is left to the IMSendHis default here.
            val carHistory = IMSendHis(
                userId = fromuserId,
                infoId = tosellerId ?: "",
                type = 7,
            )
            // insertHistory only reads: it returns true when a row with the same four column
            // values already exists and writes nothing itself.
            val inserted = insertHistory(uiContext, carHistory)
            // This check comes after the IO query, so a scope cancelled during the query neither
            // sends nor navigates.
            if (!isActive) {
                return@launch
            }
            // 结果为 true 时不发送招呼消息
            if (inserted) {
                showIdentifyNotice(uiContext, identify)
                return@launch
            }
            // sendGreetings suspends until the last message's result is handled, so the chat opens
            // only after every send has succeeded or failed.
            sendGreetings(
                scope = scope,
                userIdentify = identify,
                messages = arrayListOf(
                    welcomeMsg
                )
            )
            showIdentifyNotice(uiContext, identify)
            // The history row is written in a child coroutine after navigation; because failures
            // also fire the callback, the row is written even when sending failed.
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
            ImLoginManager.awaitLogin(scope, "6")
            // Unlike the type 7 flow, the unionId is passed to the lookup as is, with null
            // becoming "".
            val identifyResult = ImHelper.fetchUserIdentify(
                scope,
                "6",
                unionId ?: ""
            )
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            // This flow sends nothing and keeps no history; a live scope only leads to opening the
            // chat.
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
            ImLoginManager.awaitLogin(scope, "1")
            val identifyResult = ImHelper.fetchUserIdentify(
                scope,
                "1",
                carBaseInfo?.id ?: ""
            )
            val identify = getJsonString(identifyResult, "identify").orEmpty()
            val fromNickName = ImLoginManager.getStoredNickName(uiContext)
            // String templates print null as text, so a nickname "A" with a null title gives
            // "A：[零售车源] null".
            val fromSendStr = "${fromNickName}：[零售车源] ${carBaseInfo?.title}"
            // The share card is built with the identify already resolved, so the lookup must
            // finish before this call.
            val carShare = ImHelper.buildCarShare(scope, carBaseInfo, identify)
            val buildPolicy = IMHelp.msgBuildPolicy
            val sendShareStr = buildPolicy.buildCustomMessage(carShare, fromSendStr)
            val greetMsg =
                buildPolicy.buildTextMessage("你好，我对你这辆车感兴趣，方便聊聊吗？")
            val fromuserId = ImLoginManager.getStoredIdentify(uiContext)
            // Rows from this flow carry type 0 while the lookup uses "1", so they only match other
            // rows written with type 0.
            val carHistory = IMSendHis(
                userId = fromuserId,
                infoId = carBaseInfo?.id ?: "",
                type = 0,
            )
            val inserted = insertHistory(uiContext, carHistory)
            if (!isActive) {
                return@launch
            }
            // 结果为 true 时不发送卡片与招呼消息
            if (inserted) {
                showIdentifyNotice(uiContext, identify)
                return@launch
            }
            // Messages are handed to the conversation manager in list order, card first, then the
            // greeting text.
            sendGreetings(
                scope = scope,
                userIdentify = identify,
                messages = arrayListOf(
                    sendShareStr,
                    greetMsg
                )
            )
            showIdentifyNotice(uiContext, identify)
            launch { saveHistory(uiContext, carHistory) }
        }
    }


    // ---- IM_SEND_HIS persistence ----

    suspend fun hasHis(context: Context, it: IMSendHis): Boolean = withContext(Dispatchers.IO) {
        // moveToFirst returns true when the query has at least one row; use closes the cursor
        // whether or not the call throws.
        DataLoader.getInstance(context).dbHelper.readableDatabase.query(
            "im_send_his",
            null,
            "common_id=? and info_id=? and sub_info_id=? and type=?",
            arrayOf(it.userId, it.infoId, it.subInfo, it.type.toString()),
            null, null, null
        ).use { it.moveToFirst() }
    }

    /**
     * The result is the insert's row id, or -1 when the insert fails.
     */
    suspend fun insertHis(context: Context, it: IMSendHis) = withContext(Dispatchers.IO) {
        DataLoader.getInstance(context).dbHelper.readableDatabase.insert(
            "im_send_his", null, ContentValues().apply {
                put("common_id", it.userId)
                put("info_id", it.infoId)
                put("sub_info_id", it.subInfo)
                put("type", it.type)
            })
    }

    // ---- Navigation ----

    private fun navigateToChat(context: android.content.Context, identify: String) {
        // Anko's startActivity passes the identify as the "peer" string extra.
        context.startActivity<ChatActivity>("peer" to identify)
    }

    // ---- Sending patterns ----

    /**
     * Send new-car quote to a seller, unless it was already sent before; then open the chat.
     */
    fun sendNewCarQuote(carId: String, info: NewCarDetailInfo, view: ActivityView) {
        val activity = view.activity
        activity.getActivityScope().launch {
            // Login waits with type "1" while the lookup below uses type "4".
            ImLoginManager.awaitLogin(view, "1")
            val identify = ImHelper.fetchUserIdentify(view, 4.toString(), carId).let {
                getJsonString(it, "identify")
            } ?: ""
            val name = ImLoginManager.getStoredNickName(activity) + "：[底价新车] " + info.model_name
            val cusMsg = ImHelper.buildNewCarShare(view, info, carId, identify)
            val policy = IMHelp.msgBuildPolicy
            val customMessage = policy.buildCustomMessage(cusMsg, name)
            val textMessage = policy.buildTextMessage(
                "你好，我对你的这辆车感兴趣，方便聊聊吗？"
            )
            val his = IMSendHis(ImLoginManager.getStoredIdentify(activity), carId, 4)
            val isHas = hasHis(activity, his)
            if (!isActive) return@launch
            if (isHas) {
                navigateToChat(activity, identify)
                return@launch
            }
            sendMessages(view, identify, arrayListOf(customMessage, textMessage))
            navigateToChat(activity, identify)
            // The Deferred is never awaited; the insert runs as a child of this launch after the
            // chat has opened.
            async { insertHis(activity, his) }
        }
    }

    /**
     * Send video message and then notify the page.
     */
    fun sendVideoMsg(video: VideoListBean?, mView: ActivityView) {
        val activity = mView.activity
        activity.getActivityScope().launch {
            ImLoginManager.awaitLogin(mView, "1")
            val name = ImLoginManager.getStoredNickName(activity)
            val msgs = arrayListOf(
                IMHelp.msgBuildPolicy.buildCustomMessage(video, name),
                IMHelp.msgBuildPolicy.buildTextMessage("你好，我想了解车辆二手车，可联系我？")
            )
            // A null video throws here, after login has completed and the messages have been
            // built.
            sendMessages(mView, video!!.bind_child_identify, msgs)
            // Runs after all sends have been handled and passes video_id to the page script under
            // the key "video_has_send".
            mView.valueCallBackJs("video_has_send", video.video_id)
        }
    }

    /**
     * Send identity notice with requirements, card message, and notice text.
     */
    fun sendIdentifyNotice(identify: String?, mView: ActivityView) {
        val activity = mView.activity
        activity.getActivityScope().launch {
            ImLoginManager.awaitLogin(mView, "1")
            // The response is first parsed as a JSONObject and converted through its text; if that
            // throws, Gson parses the raw value instead.
            val req = ImHelper.reqImMsgNeed(identify!!, mView)
            val perImInfo = try {
                toObject(JSONObject(req), PerImInfo::class.java)
            } catch (e: Exception) {
                toObject(req, PerImInfo::class.java)
            }

            val name = ImLoginManager.getStoredNickName(activity)

            // An im_permission_code of exactly 1 selects C2C; any other value, including 0, sends
            // to a Group conversation.
            val conType = if (perImInfo.im_permission_code == 1) {
                TIMConversationType.C2C
            } else {
                TIMConversationType.Group
            }

            // Three messages: two ServiceCards of kind 10, one carrying reason_index and one
            // carrying reason_text, then the notice text from zsyl.
            val msgs = arrayListOf(
                IMHelp.msgBuildPolicy.buildCustomMessage(
                    ServiceCard(
                        activity.getString(R.string.toast_im_request_below),
                        "",
                        "",
                        10,
                        perImInfo.reason_index
                    ), name
                ),
                IMHelp.msgBuildPolicy.buildCustomMessage(
                    ServiceCard(
                        activity.getString(R.string.toast_identify_required),
                        "",
                        perImInfo.reason_text,
                        10
                    ), name
                ),
                IMHelp.msgBuildPolicy.buildTextMessage(perImInfo.zsyl.notice_content)
            )
            sendMessages(mView, identify, msgs, conType)
        }
    }

    /**
     * Send car-source greeting to a seller.
     */
    fun sendCarSourceGreeting(identify: String?, mView: ActivityView) {
        val activity = mView.activity
        activity.getActivityScope().launch {
            ImLoginManager.awaitLogin(mView, "1")
            // Lookup type here is "2", and a null identify is sent to the lookup as "".
            val userIdentity = ImHelper.fetchUserIdentify(mView, "2", identify ?: "").let {
                getJsonString(it, "identify")
            } ?: ""
            val msgs = arrayListOf(
                IMHelp.msgBuildPolicy.buildTextMessage(
                    "你好，${ImLoginManager.getStoredNickName(
                        activity
                    )}想咨询车辆信息"
                ),
                IMHelp.msgBuildPolicy.buildTextMessage(
                    "你好，我看到你在示例车市发布的车源信息，想了解一下这车的具体情况，可以详细的介绍下吗？"
                )
            )
            sendMessages(mView, userIdentity, msgs)
        }
    }

    /**
     * Send retail-car greeting to a seller.
     */
    fun sendRetailCarGreeting(carInfo: CarBaseInfo?, mView: ActivityView) {
        val activity = mView.activity
        activity.getActivityScope().launch {
            // There is no login wait or identify lookup here; the peer comes from
            // carInfo.identify, and sendMessages still performs its own login.
            val msgs = arrayListOf(
                IMHelp.msgBuildPolicy.buildCustomMessage(
                    ServiceCard(
                        "我想了解这辆车", carInfo?.name, carInfo?.price, 9, carInfo?.adId
                    ), ImLoginManager.getStoredNickName(activity)
                )
            )
            // A null carInfo or a null identify makes this line throw before anything is sent.
            sendMessages(mView, carInfo?.identify!!, msgs)
        }
    }

    /**
     * Send a raw JSON custom message in a group conversation.
     */
    fun sendJsonMsg(jsonStr: String, view: ActivityView) {
        val activity = view.activity
        activity.getActivityScope().launch {
            val obj = JSONObject(jsonStr)
            val mapData = mutableMapOf<String, String>()
            "1".equals(obj.optString("less_model"), ignoreCase = true).let {
                mapData["less_model"] = if (it) "1" else "0"
            }
            // Keeps the last four digits and pads to two: 123456 becomes "3456", 5 becomes "05",
            // and a missing key (optInt gives 0) becomes "00".
            mapData["driver_model"] = (obj.optInt("driver_model_price") % 10000)
                .toString()
                .padStart(2, '0')
            mapData["passenger_model"] = (obj.optInt("passenger_model_price") % 10000)
                .toString()
                .padStart(2, '0')

            // The three cards go to the identify from getNewCarIdentify as a Group conversation,
            // with an empty sender name on each.
            sendMessages(
                view,
                ImLoginManager.getNewCarIdentify(),
                arrayListOf(
                    IMHelp.msgBuildPolicy.buildCustomMessage(mapData, ""),
                    IMHelp.msgBuildPolicy.buildCustomMessage(ServiceCard("", "", "有注册新车用户想要底价买车"), ""),
                    IMHelp.msgBuildPolicy.buildCustomMessage(
                        ServiceCard(
                            "底价新车",
                            getJsonString(jsonStr, "name"),
                            getJsonString(jsonStr, "des_price"),
                            11,
                            getJsonString(jsonStr, "cx_id")
                        ), ""
                    )
                ), TIMConversationType.Group
            )
        }
    }

    // ---- Core: send messages to an IM peer ----

    /**
     * Suspend variant of [sendMessages] that returns once the callback has fired.
     */
    suspend fun sendMessages(
        view: ActivityView,
        senderIdentify: String,
        msgs: List<Any>,
        conversationType: TIMConversationType = TIMConversationType.C2C
    ): Unit = suspendCoroutine { cont ->
        sendMessages(view, senderIdentify, msgs, conversationType) { cont.resume(Unit) }
    }

    /**
     * Send a list of messages to an IM peer after login.
     *
     * @param view             the page the messages are sent from
     * @param senderIdentify   the destination peer identifier
     * @param msgs             messages to send
     * @param conversationType C2C or Group
     * @param callBack         optional callback after the messages were sent
     */
    fun sendMessages(
        view: ActivityView,
        senderIdentify: String,
        msgs: List<Any>,
        conversationType: TIMConversationType = TIMConversationType.C2C,
        callBack: (() -> Unit)?
    ) {
        // With no activity the method returns at once and the callback never fires, so the suspend
        // overload does not resume.
        val activity = view.activity ?: return
        // Login is requested with type "1" whatever type the caller used.
        ImLoginManager.loginThen(view, "1") {
            val userIdentity = ImLoginManager.getStoredIdentify(activity)
            // Both branches compare index with lastIndex, so the callback fires once; an empty
            // list never enters the loop and never fires it.
            for ((index, jsonMsg) in msgs.withIndex()) {
                // Each message is built with the current user's stored identify as its sender.
                val message = IMHelp.msgBuildPolicy.build(jsonMsg, userIdentity)
                IMHelp.getConversationManager().sendMessage(
                    message,
                    ConversationDataHandAdp().receiveAdpLis,
                    conversationType,
                    senderIdentify
                ).fold({
                    // The callback fires once, after the last message
                    if (index == msgs.lastIndex) callBack?.invoke()
                }, { t ->
                    activity.toast(t.message ?: "发送消息失败！")
                    if (index == msgs.lastIndex) callBack?.invoke()
                })
            }
        }
    }

    /**
     * Goes through toString, so both a JSONObject and a plain JSON string reach Gson as text.
     */
    private fun <T> toObject(json: Any, clazz: Class<T>): T = Gson().fromJson(json.toString(), clazz)

    // ---- Names the callers use ----

    /** True when this message was sent to this peer before (nothing is sent again). */
    suspend fun insertHistory(context: Context, his: IMSendHis): Boolean = hasHis(context, his)

    /**
     * Both this and sendHistory write a row without first checking for an existing one.
     */
    suspend fun saveHistory(context: Context, his: IMSendHis) {
        insertHis(context, his)
    }

    suspend fun sendHistory(context: Context, his: IMSendHis) {
        insertHis(context, his)
    }

    /**
     * showIdentifyNotice and showVideoNotice both only open ChatActivity for the given identify.
     */
    fun showIdentifyNotice(context: Context, identify: String) = navigateToChat(context, identify)

    fun showVideoNotice(context: Context, identify: String) = navigateToChat(context, identify)

    /**
     * Suspends until the last message's callback, using a C2C conversation.
     */
    suspend fun sendGreetings(scope: ActivityView, userIdentify: String, messages: List<Any>) =
        sendMessages(scope, userIdentify, messages)

    /** 零售车源私信 */
    fun startChat(carInfo: CarBaseInfo?, view: ActivityView) {
        val activity = view.activity
        // The activity is passed both as the ActivityView and as the Activity used for navigation
        // and history.
        activity.getActivityScope().sendRetailCarGreeting(view, carInfo, activity)
    }

    fun openChat(carInfo: CarBaseInfo?, view: ActivityView) = startChat(carInfo, view)

    /**
     * Delegates to startChat, so the retail flow performs its own history check and write.
     */
    fun insertHis(carInfo: CarBaseInfo?, view: ActivityView) = startChat(carInfo, view)

    /** 底价新车私信 */
    fun startChat(carId: String, info: NewCarDetailInfo, view: ActivityView) = sendNewCarQuote(carId, info, view)

    /** H5 底价新车：json 含 name、des_price、cx_id 等 */
    fun startNewCarChat(jsonString: String, view: ActivityView) = sendJsonMsg(jsonString, view)

    /** 车商主页私信（会话类型 6） */
    fun startDealerChat(dealerId: String?, view: ActivityView) {
        val activity = view.activity
        // The dealerId goes to the type 6 lookup unchanged, and a null becomes "".
        activity.getActivityScope().sendIdentifyNotice(view, dealerId, activity)
    }

    /** H5 车源详情：json 含卖家 user_id */
    fun startBusDetailChat(jsonString: String, view: ActivityView) {
        val activity = view.activity
        // The whole JSON string is passed as unionId; the type 7 flow extracts user_id from it.
        activity.getActivityScope().sendCarSourceGreeting(view, jsonString, activity)
    }
}

/**
 * Hands a value to the script of the page shown in this screen: valueCallBack(key, value).
 */
private fun ActivityView.valueCallBackJs(key: String, value: String?) {
    // A null activity, window or decor view makes the call a no-op.
    val root = activity?.window?.decorView ?: return
    // A null value is sent as an empty string; when no WebView exists in the view tree nothing is
    // evaluated.
    findWebView(root)?.evaluateJavascript("javascript:valueCallBack('$key','${value ?: ""}')", null)
}

/**
 * Searches depth-first in child index order and returns the first WebView found; the lazy sequence
 * stops at that first match.
 */
private fun findWebView(view: android.view.View): android.webkit.WebView? = when (view) {
    is android.webkit.WebView -> view
    is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
    else -> null
}
