/*
 * Bridges the app to the IM SDK and its chat UI library, and turns IM data into what screens show.
 * init sets up the SDK, the UI helpers, offline push and the user-level listeners, and then logs
 * back in with stored credentials if needed. Connection, login-state, revoke and new-message
 * events leave as ImEvent posts on the default EventBus, and profile lookups fill in names after
 * the lists are returned. Two suspend functions wrap HTTP callbacks in coroutines, and the
 * build*Share functions serialize share cards into custom-message JSON.
 */
package com.ralrevel.toc.module.im

import com.privetor.util.JsonUtils

import com.privetor.util.CommonUtils

import com.privetor.util.ActivityStack

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.Glide
import com.privetor.activity.ActivityView
import com.privetor.api.ApiClient
import com.privetor.data.BaseModel
import com.privetor.data.CarBaseInfo
import com.privetor.data.message.MsgCategory
import com.privetor.data.newcar.NewCarDetailInfo
import com.privetor.data.topic.VideoListBean
import com.privetor.net.HttpHelper
import com.privetor.util.PrefsUtils
import com.privetor.util.Util
import com.privetor.util.device.LogUtils
import com.ralrevel.toc.application.ActivityLifecycleTracker
import com.ralrevel.toc.helper2.DeviceIdHelper
import com.ralrevel.toc.helper2.LoginManager
import com.ralrevel.toc.helper2.NotificationHelper
import com.ralrevel.toc.helper2.UserInfoHelper
import com.ralrevel.toc.util.getJsonString
import com.ralrevel.toc.util.select
import com.branerio.imlib.TIMMsgBuilder
import com.branerio.imlib.TIMViewFactory
import com.branerio.imlib.audio.TIMAudioRecorder
import com.branerio.imlib.model.CustomElem
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.Platform
import com.branerio.imlib.model.ShareElem
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.DisplayListener
import com.branerio.imui.interfaces.ImImageDisplayer
import com.branerio.imui.model.PushExtInfo
import com.google.gson.JsonObject
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMGroupEventListener
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.TIMOfflinePushListener
import com.tencent.imsdk.TIMOfflinePushNotification
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMUserStatusListener
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMManagerExt
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt
import com.tencent.imsdk.friendship.TIMFriend
import com.tencent.imsdk.friendship.TIMFriendResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.text.MessageFormat
import java.util.Date
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

/**
 * IM 统一管理类
 */
object ImHelper {
    const val TAG = "im_help"
    /**
     * Sole type id in every MsgListInfo this object builds, so the message center can group the
     * chat entry under one category.
     */
    const val MSG_TYPE_ID = "IM_MSG"

    /**
     * Kinds of ImEvent posted on EventBus; this object posts OFF_LINE, SIG_EXPIRE, CONNECTED,
     * DIS_CONNECTED, REVOKED and ADD_NEW, and the other values are left to other callers.
     */
    enum class SessionEventType {
        SIG_EXPIRE,
        LOGIN,
        OFF_LINE,
        REVOKED,
        ADD_NEW,
        CONNECTED,
        DIS_CONNECTED,//断开状态
        UPDATE_UNREAD_COUNT//未读状态
    }

    /**
     * Must run before any other IM call. The SDK is initialised first, then the UI library, push
     * settings and user config, and only after that the automatic login, so that login runs with
     * listeners already installed.
     */
    fun init(context: Context) {
        val channelId = CommonUtils.getChannelId(context)
        // Debug mode is true only for the "fortest" channel when the stored isFormalServer flag is
        // false; a missing flag defaults to true, which keeps debug off.
        val appConfig = "fortest" == channelId && !PrefsUtils.getBoolean2(context, "isFormalServer", true)
        val sdkAppId = select(false, 1400270094, 1400205051)
        val setLogLevel = select(appConfig, 3, 6)
        TIMManager.getInstance().init(
            context,
            TIMSdkConfig(sdkAppId)
                .enableLogPrint(appConfig)
                .setLogLevel(setLogLevel)
                .enableLogPrint(appConfig)
                .setLogPath(context.cacheDir.absolutePath + "/imtest/")
        )

        // The UI library gets the audio recorder, message builder and Glide-backed image displayer
        // that its chat views use.
        IMHelp.init(context, TIMAudioRecorder(), TIMMsgBuilder(), ImageDisplayerImpl())
        IMHelp.addImViewFactory(TIMViewFactory())
        val settings = TIMOfflinePushSettings()
        settings.enabled = true
        TIMManager.getInstance().setOfflinePushSettings(settings)
        TIMManager.getInstance().setOfflinePushListener(OfflinePushListener(context))
        // Listeners must be set on the user config before login, which is why this comes ahead of
        // the stored-credential login below.
        initUserConfig(context)
        // Covers the app session surviving while the IM session does not, for example after a
        // process restart; the login result is discarded through the empty callback.
        if (LoginManager.isLoggedIn() && !ImLoginManager.isLoggedIn(context)) {
            ImLoginManager.loginWithStoredCredentials(context, EmptyImSessionCallback(), source = "2")
        }
    }

    fun deleteC2CConversation(peer: String) {
        TIMManagerExt.getInstance().deleteConversation(TIMConversationType.C2C, peer)
    }

    /**
     * Im 会话列表信息处理
     */
    fun loadSessionList(list: List<TIMConversation?>, call: (List<IMSession>) -> Unit) {
        val sessions = ArrayList<IMSession>()
        for (timConversation in list) {
            // Null entries and entries without a peer id are dropped before any SDK extension call
            // is made on them.
            if (timConversation == null || timConversation.peer.isEmpty()) continue
            val timConversationEx = TIMConversationExt(timConversation)
            // Conversations with no last message keep the current time as their sort time.
            var lastMessage = Date()
            val unreadMessageNum = timConversationEx.unreadMessageNum
            val lastMsg = timConversationEx.lastMsg
            val lastMessageDigest = if (lastMsg != null) {
                // SDK timestamps are in seconds, so 1600000000 becomes 1600000000000 ms for Date.
                lastMessage = Date(lastMsg.timestamp() * 1000)
                getMessageDigest(lastMsg)
            } else {
                "暂无消息"
            }
            // The name starts empty; SessionProfileLoader fills it with the nickname, the peer id
            // or a default.
            val session = IMSession(
                timConversation.peer,
                "",
                lastMessageDigest,
                lastMessage,
                unreadMessageNum
            )
            sessions.add(session)
        }
        Log.i(TAG, sessions.map { it.peer }.toString())
        val idNames = HashMap<String, TIMUserProfile>()
        // Every remaining peer is looked up in one batch; idNames collects the profiles for
        // SessionProfileLoader.
        queryUserProfiles(sessions.map { it.peer }, SessionProfileLoader(idNames, sessions, call))
    }

    /**
     * 获取消息中心首页IM消息列表概要信息
     */
    fun getMsgListInfo(context: Context, loadName: Boolean = true): MsgCategory.MsgListInfo {
        // When not logged in, or with no C2C conversations, a zero-unread placeholder with the
        // same title and type id is returned.
        if (!ImLoginManager.isLoggedIn(context)) {
            return MsgCategory.MsgListInfo(0, "聊天消息", "", "暂无消息", "", listOf(MSG_TYPE_ID))
        }
        val conversations: List<TIMConversation> = TIMManagerExt.getInstance().conversationList
        // Group and system conversations are excluded, so only one-to-one chats count.
        val imConversations = conversations.filter { it.type == TIMConversationType.C2C }
        if (imConversations.isEmpty()) {
            return MsgCategory.MsgListInfo(0, "聊天消息", "", "暂无消息", "", listOf(MSG_TYPE_ID))
        }
        var unreadMessageNum = 0L
        var lastMessage = "暂无消息"
        var time = Date()
        var identify = ""
        imConversations.forEachIndexed { index, timConversation ->
            if (timConversation != null && timConversation.peer.isNotEmpty()) {
                val timConversationEx = TIMConversationExt(timConversation)
                // Only the conversation at index 0 supplies the digest; if it has no last message,
                // the digest stays at the default and the time stays at now.
                if (index == 0 && timConversationEx.lastMsg != null) {
                    lastMessage = getMessageDigest(timConversationEx.lastMsg)
                    time = Date(timConversationEx.lastMsg.timestamp() * 1000)
                    identify = timConversationEx.lastMsg.sender
                }
                //计算未读总数
                unreadMessageNum += timConversationEx.unreadMessageNum
            }
        }
        // The Long total is narrowed to Int for the model.
        val info = MsgCategory.MsgListInfo(
            unreadMessageNum.toInt(),
            "聊天消息",
            "",
            lastMessage,
            CommonUtils.formatTimestampFull(time.time),
            listOf(MSG_TYPE_ID)
        )
        if (loadName && identify.isNotEmpty()) {
            // identify stays empty if the first conversation had no last message, so no lookup
            // happens then; the ObjectRef lets the updater rewrite the digest text in place.
            queryUserProfiles(listOf(identify), SessionNickNameUpdater(Ref.ObjectRef<String>().apply { element=lastMessage }, info))
        }
        return info
    }

    //获取消息描述文字
    fun getMessageDigest(message: TIMMessage?): String {
        if (message == null) {
            return "暂无消息"
        }
        if (message.status() == TIMMessageStatus.HasRevoked) {
            // The sender id is quoted here, and SessionProfileLoader later swaps it for the
            // nickname; your own revokes use the second-person form instead.
            return (if (message.isSelf) "你" else "\"" + message.sender + "\"") + "撤回了一条消息"
        }
        if (message.elementCount > 0) {
            val elem = message.getElement(0)
            var digest = "暂无消息"
            when (elem.type) {
                TIMElemType.Text -> digest = (elem as TIMTextElem).text
                TIMElemType.Image -> digest = "[图片]"
                TIMElemType.Video -> digest = "[视频]"
                TIMElemType.Sound -> digest = "[语音]"
                TIMElemType.Custom -> {
                    val timCustomElem = elem as TIMCustomElem
                    // Custom payload bytes are decoded into a CustomElem, and unknown custom types
                    // keep the generic custom label.
                    val customElem = CustomElem.create(String(timCustomElem.data))
                    digest = "[自定义消息]"
                    when (customElem.type) {
                        CustomType.share -> {
                            val data = customElem.data
                            if (data is ShareElem) {
                                // For example, type_desc "文章" and title "X" give "[文章]X"; a null
                                // type_desc falls back to the generic label, and a null title adds
                                // nothing.
                                digest = "[" + (customElem.type_desc?:"自定义消息") + "]" + (data.msg.title ?: "")
                            }
                        }
                        CustomType.revoke -> digest = "因被用户举报，你已被禁言"
                        else -> {
                        }
                    }
                }
                else -> {
                }
            }
            return digest
        }
        return "暂无消息"
    }

    /**
     * Installs the user-level listeners that turn SDK status changes into ImEvent posts; init
     * calls it before any login attempt.
     */
    private fun initUserConfig(context: Context) {
        //        用户配置
        val userConfig = TIMUserConfig()
            .setGroupEventListener(object : TIMGroupEventListener {
                override fun onGroupTipsEvent(elem: TIMGroupTipsElem) {
                    //群事件监听
                }
            })
            .setUserStatusListener(object : TIMUserStatusListener {
                // A kick by another device first logs out locally, ignoring the result, and then
                // tells screens through OFF_LINE.
                override fun onForceOffline() {
                    ImLoginManager.logout(object : ImLoginManager.LogoutListener {
                        override fun onSuccess() {}
                        override fun onFailure(msg: String) {}
                    })
                    EventBus.getDefault().post(ImEvent(SessionEventType.OFF_LINE, null))
                }

                // An expired signature is only broadcast here; re-login is left to whoever handles
                // SIG_EXPIRE.
                override fun onUserSigExpired() {
                    EventBus.getDefault().post(ImEvent(SessionEventType.SIG_EXPIRE, null))
                }
            })
            .setConnectionListener(object : TIMConnListener {
                override fun onConnected() {
                    EventBus.getDefault().post(ImEvent(SessionEventType.CONNECTED, null))
                }

                override fun onDisconnected(code: Int, desc: String?) {
                    EventBus.getDefault().post(ImEvent(SessionEventType.DIS_CONNECTED, null))
                }

                override fun onWifiNeedAuth(name: String?) {

                }
            })
            .setGroupEventListener {

            }
        userConfig.refreshListener = object : TIMRefreshListener {
            override fun onRefreshConversation(conversations: List<TIMConversation>) {
                //刷新会话
            }

            override fun onRefresh() {
            }
        }

        // The message extension wraps the base config so that revoke notices can be received; the
        // event carries an empty list plus the locator of the revoked message.
        TIMManager.getInstance().userConfig = TIMUserConfigMsgExt(userConfig)
            .setMessageRevokedListener { locator ->
                //消息撤回监听
                val event = ImEvent(SessionEventType.REVOKED, emptyList<TIMMessage>())
                event.locator = locator
                EventBus.getDefault().post(event)
            }
    }

    /**
     * 注册消息监听
     */
    @JvmStatic
    fun registerMessageListener(activity: Activity) {
        //Application 上注册一个消息监听器
        val context = activity.applicationContext
        TIMManager.getInstance().addMessageListener(TIMMessageListener { msgs ->
            if (!msgs.isNullOrEmpty()) {
                LogUtils.debug(TAG, "新消息" + msgs.size)
                EventBus.getDefault().post(ImEvent(SessionEventType.ADD_NEW, msgs))
                val activityCount = ActivityStack.getActivities().size
                // An alert is shown when the app is in the background, or when the top activity is
                // neither the session list nor a chat screen, so an open chat does not alert on
                // itself.
                if (ActivityLifecycleTracker.isBackground() || (activityCount > 0 && ActivityStack.getActivities()[activityCount - 1]::class.java != SessionActivity::class.java && ActivityStack.getActivities()[activityCount - 1]::class.java != ChatActivity::class.java)) {
                    val msg = msgs[0]
                    // Only the first message of a batch is considered, and only if it has elements
                    // and push settings, because the alert text and routing data come from those
                    // settings.
                    if (msg != null && msg.elementCount != 0L && msg.offlinePushSettings != null) {
                        val text = msg.offlinePushSettings.descr
                        val ext = msg.offlinePushSettings.ext
                        // The push ext bytes hold JSON for PushExtInfo, which carries what the
                        // notification or floating view needs to open the chat.
                        val pushExtInfo = JsonUtils.fromJson(String(ext), PushExtInfo::class.java) as PushExtInfo
                        // In the foreground a floating view is shown over the top activity; in the
                        // background a system notification is built and the launcher badge updated
                        // with it.
                        if (!ActivityLifecycleTracker.isBackground()) {
                            val activityName = ActivityStack.getActivities()[activityCount - 1]
                            ImNotifier.showFloatView(activityName, text, pushExtInfo)
                        } else {
                            val notification = ImNotifier.buildImNotification(activity, text, pushExtInfo)
                            NotificationHelper.updateBadge(activity, notification)
                        }
                    }

                }
                // Both branches return false, so this listener never claims the batch.
                false
            } else {
                false
            }
        })
    }

    //获取用户IM Identify
    /** Identify of the last new-car (from "4") seller looked up; the new-car chat goes there. */
    var lastNewCarIdentify: String? = null
        private set

    /**
     * Asks the server for the IM identity behind a business object, selected by from and id, and
     * suspends until the reply arrives. It resumes with the raw data text from the reply, or
     * throws IOException on a null body, a bad status or a network failure. A "4" lookup also
     * records the identity in lastNewCarIdentify.
     */
    suspend fun fetchUserIdentify(mView: ActivityView, from: String, id: String): String? {
        val activity = mView.activity
        // sn is the lowercase MD5 of device_id, from, id and tel in this fixed order followed by a
        // constant suffix; only from, id and sn are added as explicit params.
        val sn = Util.getMd5(
            "device_id=" + DeviceIdHelper.getDeviceId2(activity) + "&from=" + from + "&id=" + id + "&tel=" + UserInfoHelper.getUsername()
                + "IM_SIGN_SALT_PLACEHOLDER"
        ).toLowerCase()
        // This runs on Main independently of the request, so the empty view may hide before or
        // after the request is sent.
        GlobalScope.launch(Dispatchers.Main) {
            mView.hideEmptyView()
        }
        return suspendCancellableCoroutine<String?> { continuation ->
            HttpHelper.newRequest(activity).url("im/user_identify")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("from",from)
                .param("id",id)
                .param("sn",sn)
                .execute(object:HttpHelper.ResultCallback<JsonObject>(){
                    override fun onSuccess(json: JsonObject?) {
                        // The progress is dismissed on success but not in onFailed, where
                        // handleErrorMessage deals with the view.
                        mView.dismissProgress()
                        if (json == null) {
                            val throwable = IOException("getUserIdentify json error")
                            continuation.resumeWithException(throwable)
                            HttpHelper.handleError(mView)
                            return
                        }
                        val base = BaseModel(json.toString())
                        if (base.trueStatus(mView.activity)) {
                            // Cached before resuming, so code after the suspension already sees
                            // the new-car seller's identity.
                            if (from == "4") lastNewCarIdentify = getJsonString(base.data, "identify")
                            continuation.resume(base.data)
                        } else {
                            continuation.resumeWithException(IOException(base.msg))
                        }
                    }

                    override fun onFailed(msg: String?) {
                        HttpHelper.handleErrorMessage(mView, msg)
                        continuation.resumeWithException(IOException("getUserIdentify error"))
                    }
                })
            // Cancelling the coroutine cancels the HTTP requests tagged with this activity.
            continuation.invokeOnCancellation {
                HttpHelper.cancelByTag(activity)
            }
        }
    }

    /**
     * The peer's requirements for a private message (see PerImInfo), as the reply's data text.
     */
    suspend fun reqImMsgNeed(identify: String, mView: ActivityView): String {
        val activity = mView.activity
        return suspendCancellableCoroutine { continuation ->
            HttpHelper.newRequest(activity).url("im/msg_need")
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .param("identify", identify)
                .execute(object : HttpHelper.ResultCallback<JsonObject>() {
                    override fun onSuccess(json: JsonObject?) {
                        val base = BaseModel(json?.toString())
                        if (base.status) {
                            continuation.resume(base.data)
                        } else {
                            continuation.resumeWithException(IOException(base.msg))
                        }
                    }

                    override fun onFailed(msg: String?) {
                        // The server message is kept when present; otherwise a fixed text is used.
                        continuation.resumeWithException(IOException(msg ?: "reqImMsgNeed error"))
                    }
                })
            continuation.invokeOnCancellation {
                HttpHelper.cancelByTag(activity)
            }
        }
    }

    //查询用户详细信息
    fun queryUserProfiles(
        identifys: List<String>,
        call: (userProfiles: List<TIMUserProfile>?) -> Unit
    ) {
        TIMFriendshipManager.getInstance().getUsersProfile(identifys, true, object :
            TIMValueCallBack<List<TIMUserProfile>> {
            override fun onSuccess(userProfiles: List<TIMUserProfile>?) {
                call(userProfiles)
            }

            override fun onError(code: Int, desc: String?) {
                call(null)
            }
        })
    }

    /**
     * Wraps a share card in a share-type CustomElem with sender and device details and returns its
     * JSON for a custom message; the card's module is copied to the top level.
     */
    fun buildShareJson(context: Context, userIdentify: String, elem: ShareElem): String {
        val platform = buildPlatform(context, userIdentify)
        return JsonUtils.toJson(CustomElem(CustomType.share, platform, elem, elem.msg?.module))
    }

    //返回发送文章消息json串
    fun buildArticleShare(mView: ActivityView, articleInfo: String, userIdentify: String): String {
        val title = getJsonString(articleInfo, "title")
        val content = getJsonString(articleInfo, "content")
        val imageUrl = getJsonString(articleInfo, "image")
        val articleId = getJsonString(articleInfo, "url")
        val elem = ShareElem(articleId, 3, 0, ShareElem.Msg().apply {
            this.content = content
            this.module = "新车零售"
            this.pic_url = imageUrl
            this.title = title
        })
        val activity = mView.activity
        return buildShareJson(activity, userIdentify, elem)
    }

    //返回车源消息json串
    fun buildCarShare(mView: ActivityView, carBaseInfo: CarBaseInfo?, userIdentify: String): String {
        if (carBaseInfo == null) {
            mView.showToast("车源信息为空")
            return ""
        }
        val registerDate = CommonUtils.formatDateWith(
            CommonUtils.parseDateLoose(carBaseInfo.register_date),
            "yyyy-MM"
        )
        val mileAge = carBaseInfo.mile_age
        val cityName = carBaseInfo.city_name
        // For example, register date 2019-03-15, mileage 3.5 and city Hangzhou give
        // "2019-03上牌-3.5万公里-Hangzhou".
        val content = MessageFormat.format("{0}上牌-{1}万公里-{2}", registerDate, mileAge, cityName)
        var imageUrl = "http://img.wxcha.com/file/201603/07/7ec4c7c1f7.jpg"
        // With no pictures, the card falls back to a fixed image URL.
        if (carBaseInfo.picUrls != null && carBaseInfo.picUrls.isNotEmpty()) {
            imageUrl = carBaseInfo.picUrls[0]
        }
        val title = carBaseInfo.title
        // The card id is an in-app deep link to the car detail page, built from the car id.
        val elem = ShareElem("exampleapp://open/native/car_detail?carID=" + carBaseInfo.id, 3, 0, ShareElem.Msg().apply {
            this.content = content
            this.module = "零售车源"
            this.pic_url = imageUrl
            this.title = title
        })
        val activity = mView.activity
        return buildShareJson(activity, userIdentify, elem)
    }

    /**
     * Both a null bean and a null inner videoInfo return "" after the same toast.
     */
    fun buildVideoShare(mView: ActivityView, videoInfo: VideoListBean?, userIdentify: String): String {
        if (videoInfo == null) {
            mView.showToast("视频信息为空")
            return ""
        }
        val info = videoInfo.videoInfo
        if (info == null) {
            mView.showToast("视频信息为空")
            return ""
        }
        val distName = info.distName
        // A district "Xihu" becomes "(Xihu)" after the city, and an empty district adds nothing.
        val region = if (distName.isNullOrEmpty()) "" else "($distName)"
        val price = info.price
        val content = MessageFormat.format("{0}万  {1}", price, info.cityName + region)
        // carType "1" labels the card as a new car and any other value as a used car, followed by
        // "|" and the model name.
        val carTitle = (if ("1" == info.carType) "新车" else "二手车") + "|" + info.modelName
        // The deep link flags tell the video player it was opened from an IM message.
        val elem = ShareElem("exampleapp://open/native/car_video_play?uuid=" + videoInfo.uuid + "&fromMsg=true&isVideoSellCar=true&isImMsg=true", 3, 0, ShareElem.Msg().apply {
            this.content = content
            this.module = "小视频"
            this.pic_url = info.picLink
            this.title = carTitle

        })
        val activity = mView.activity
        return buildShareJson(activity, userIdentify, elem)
    }

    //返回新车消息json串
    fun buildNewCarShare(mView: ActivityView, carDetailInfo: NewCarDetailInfo?, carId: String, userIdentify: String): String {
        if (carDetailInfo == null) {
            mView.showToast("车源信息为空")
            return ""
        }
        val content = "零售底价：" + carDetailInfo.price + "万"
        val title = carDetailInfo.model_name
        val elem = ShareElem("exampleapp://open/native/newCarDetail?car_id=$carId", 3, 0, ShareElem.Msg().apply {
            this.content = content
            this.module = "底价新车"
            this.title = title
        })
        val activity = mView.activity
        return buildShareJson(activity, userIdentify, elem)
    }

    /**
     * The sender is the stored IM identity and the receiver is userIdentify; OS release, app
     * version and device model are added alongside.
     */
    fun buildPlatform(context: Context, userIdentify: String) =
        Platform("exampleapp_c2c", Build.VERSION.RELEASE, CommonUtils.getVersionName(context), Build.MODEL, ImLoginManager.getStoredIdentify(context), userIdentify, "0", "0")


    //加入黑名单
    fun addToBlackList(identify: String, mView: ActivityView) {
        TIMFriendshipManager.getInstance()
            .addBlackList(arrayListOf(identify), BlackListAddCallback(mView))
    }

    //移除黑名单
    fun removeFromBlackList(identify: String, mView: ActivityView) {
        TIMFriendshipManager.getInstance()
            .deleteBlackList(arrayListOf(identify), BlackListRemoveCallback(mView))
    }

    /**
     * Reports through function: -1 when the query fails, otherwise select chooses 0 or 1 depending
     * on whether the blacklist holds identify. A null list is handled like an empty one.
     */
    fun checkInBlackList(identify: String, function: (Int) -> Unit) {
        TIMFriendshipManager.getInstance().getBlackList(object : TIMValueCallBack<List<TIMFriend>> {
            override fun onSuccess(friendList: List<TIMFriend>?) {
                handleFriendQuery(friendList)
            }

            override fun onError(code: Int, desc: String?) {
                function(-1)
            }

            private fun handleFriendQuery(list: List<TIMFriend>?) {
                val friends = list?.filter {
                    it.identifier == identify
                }
                function(select(friends == null || friends.isEmpty(), 0, 1))
            }
        })
    }

    /**
     * Ignores the per-user results on success, posts BlacklistStatus(2) so open screens can
     * update, and toasts; on error it toasts the SDK text.
     */
    class BlackListRemoveCallback(private val view: ActivityView) : TIMValueCallBack<List<TIMFriendResult>> {
        override fun onSuccess(o: List<TIMFriendResult>?) {
            handleRemoveResult(o)
        }

        private fun handleRemoveResult(list: List<TIMFriendResult>?) {
            EventBus.getDefault().post(BlacklistStatus(2))
            view.showToast("已取消拉黑")
        }

        override fun onError(code: Int, desc: String?) {
            view.showToast("取消失败：$desc")
        }
    }

    /**
     * Same flow as the remove callback, but it posts BlacklistStatus(1) and uses the add messages.
     */
    class BlackListAddCallback(private val view: ActivityView) : TIMValueCallBack<List<TIMFriendResult>> {
        override fun onSuccess(o: List<TIMFriendResult>?) {
            handleAddResult(o)
        }

        private fun handleAddResult(list: List<TIMFriendResult>?) {
            EventBus.getDefault().post(BlacklistStatus(1))
            view.showToast("已拉黑")
        }

        override fun onError(code: Int, desc: String?) {
            view.showToast("拉黑失败：$desc")
        }
    }

    /**
     * Loads chat images with Glide and reports start, error and ready to the optional listener.
     */
    class ImageDisplayerImpl : ImImageDisplayer {
        override fun display(url: String, targetView: ImageView, displayListener: DisplayListener?) {
            displayListener?.start()
            Glide.with(targetView.context)
                .load(url)
                .listener(object : RequestListener<String, GlideDrawable> {
                    override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirst: Boolean): Boolean {
                        displayListener?.error()
                        // Returning false leaves Glide's own handling in place, so it still
                        // applies error drawables and sets the loaded image on the view.
                        return false
                    }

                    override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isCached: Boolean, isFirst: Boolean): Boolean {
                        displayListener?.ready()
                        return false
                    }
                })
                .into(targetView)
        }
    }

    /**
     * Turns an offline push that arrives while the SDK is running into an app notification.
     */
    class OfflinePushListener(private val context: Context) : TIMOfflinePushListener {
        override fun handleNotification(notification: TIMOfflinePushNotification) {
            Log.i("TIM", "im离线推送")
            // Pushes without ext data or with blank content are dropped, because both are needed
            // to build the notification.
            if (notification.ext != null && !notification.content.isNullOrBlank()) {
                val content = notification.content
                val data = JsonUtils.fromJson(String(notification.ext), PushExtInfo::class.java) as PushExtInfo
                ImNotifier.buildImNotification(context, content, data)
            }
        }
    }

    /**
     * Profile callback for loadSessionList. Found profiles go into the map, and then every session
     * gets its name, avatar and a digest with the peer id replaced by the name. With a null
     * profile list nothing runs and the session callback is never invoked.
     */
    class SessionProfileLoader(
            private val map: HashMap<String, TIMUserProfile>,
            private val sessions: ArrayList<IMSession>,
            private val function: (List<IMSession>) -> Unit) : (List<TIMUserProfile>?) -> Unit {
        override fun invoke(profiles: List<TIMUserProfile>?) {
            profiles?.forEach { idProfile ->
                map[idProfile.identifier] = idProfile
                sessions.forEach {
                    //设置头像
                    val userProfile = map[it.peer]
                    val nickName = userProfile?.nickName ?: it.peer
                    // The name falls back from nickname to peer id, and to a fixed default only if
                    // both are empty.
                    it.name = if (nickName.isNullOrEmpty()) "示例用户" else nickName
                    it.faceUrl = userProfile?.faceUrl
                    //设置lastMessage中的userName
                    val lastMessage = it.content
                    // This replaces the quoted sender id in revoke digests such as "\"u1\"撤回了一条消息"
                    // with the nickname, and skips the case where the name is still the id.
                    if (lastMessage.contains(it.peer) && it.name != it.peer) {
                        it.content = lastMessage.replace(it.peer, it.name)
                    }
                }
                function(sessions)
            }
        }
    }

    /**
     * Profile callback for getMsgListInfo. It rewrites the digest held in ref with the sender's
     * nickname and reposts the same MsgListInfo on EventBus, so the screen updates after the
     * synchronous return.
     */
    private class SessionNickNameUpdater(
            private val ref: Ref.ObjectRef<String>,
            private val info: MsgCategory.MsgListInfo
    ) : (List<TIMUserProfile>?) -> Unit {
        override fun invoke(profiles: List<TIMUserProfile>?) {
            profiles?.forEach {
                // A digest that already contains the id, such as a revoke notice, has the id
                // replaced; any other digest gets "nickname:" in front.
                if (ref.element.contains(it.identifier)) {
                    ref.element = ref.element.replace(it.identifier, it.nickName)
                } else {
                    ref.element = it.nickName + ":" + ref.element
                }
                info.setInfo(ref.element)
                EventBus.getDefault().post(info)
            }
        }

    }

    /**
     * No-op login listener for the automatic login in init, where no one waits for the result.
     */
    internal class EmptyImSessionCallback : ImLoginManager.LoginListener {
        override fun onSuccess() {
        }

        override fun onFailure(msg: String) {
        }

    }
}
