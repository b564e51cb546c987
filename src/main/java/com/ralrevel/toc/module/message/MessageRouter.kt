/*
 * Maps message type codes to actions that open the matching screen, and runs them through one
 * shared `MessageDispatcher`. The code table is filled once in the object's `init` block, and
 * several codes share one action instance. `dispatchParams` takes a code and JSON from a parameter
 * map, while `dispatchMessage` takes them from a `MessageInfo`. Both give the action the config
 * entry, set the info and then dispatch. `handlePush` does not open anything: it reposts a code
 * and its JSON as a message-count event. A code with no registered action is ignored without
 * error.
 */
package com.ralrevel.toc.module.message

import android.content.Context
import android.os.Bundle
import com.privetor.activity.BookingCarActivity
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.SellCarActivity
import com.privetor.data.BuyCarEvalMessBean
import com.privetor.data.MessageInfo
import com.privetor.data.message.MessageType
import com.privetor.event.EventHolder
import org.greenrobot.eventbus.EventBus
import com.privetor.util.JsonUtils
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.message.action.AbstractMessageAction
import com.ralrevel.toc.module.message.action.ActivityMessageAction
import com.ralrevel.toc.module.message.action.CommentReplyAction
import com.ralrevel.toc.module.message.action.MessageAction
import com.ralrevel.toc.module.message.action.MessageDispatcher
import com.ralrevel.toc.module.message.action.PraiseCommentAction
import com.ralrevel.toc.module.message.action.SubscriptionAction
import com.ralrevel.toc.module.message.action.TopicCommentAction
import com.ralrevel.toc.module.message.action.TopicDetailAction
import com.ralrevel.toc.module.message.action.VideoAction
import com.ralrevel.toc.module.message.action.VideoCommentAction
import com.ralrevel.toc.module.message.action.VideoPraiseAction
import com.ralrevel.toc.module.message.action.VideoSellCarCommentAction
import com.ralrevel.toc.module.message.action.VideoSellCarPraiseAction
import com.ralrevel.toc.module.message.action.VideoSellCarTopicCommentAction
import com.ralrevel.toc.module.myCar.openFindFragment
import com.ralrevel.toc.module.vin.VinResultActivity
import java.util.HashMap

object MessageRouter {

    /**
     * Keyed by message type code. The same action object can sit under many codes, so an action
     * must not keep state tied to one code.
     */
    private val handlers = HashMap<String, MessageAction>()
    /**
     * One dispatcher serves every call. Each call sets the action, then the info, then dispatches,
     * in that order.
     */
    private val sender = MessageDispatcher()

    init {
        val myOrderAction: MessageAction = ActivityMessageAction(MyOrderActivity::class.java)
        handlers["C2C_MTA_QUERY_HIS_OUT"] = myOrderAction
        handlers["C2C_MTA_QUERY_HIS_FAIL"] = myOrderAction
        handlers["C2C_VH_HIS_OUT"] = myOrderAction
        handlers["C2C_VH_HIS_FAIL"] = myOrderAction
        handlers["C2C_INS_QUERY_OUT"] = myOrderAction
        handlers["C2C_MTA_QUERY_HIS_FAILED"] = myOrderAction
        handlers["C2C_COMP_VEHICLE_OUT"] = myOrderAction
        handlers["C2C_COMP_VEHICLE_FAIL"] = myOrderAction
        handlers["DISHONEST_INQUIRY_FAIL"] = myOrderAction

        // The VIN result screen also needs the `order_id` field from the message JSON, added on
        // top of the base bundle.
        val activityMessageAction2: MessageAction = object : ActivityMessageAction(VinResultActivity::class.java) {
            override fun buildBundle(json: String, type: MessageType?): Bundle {
                val orderId = JsonUtils.getString2(json, "order_id")

                val bundle = super.buildBundle(json, type)
                bundle.putString("order_id", orderId)
                return bundle
            }
        }

        handlers["C2C_VIN_MANUAL_VERIFY_MSG"] = activityMessageAction2
        handlers["C2C_VIN_MANUAL_VERIFY_FAIL_MSG"] = activityMessageAction2
        handlers["C2C_FAVOR_CAR_EVAL_MSG"] = ActivityMessageAction(SellCarActivity::class.java)
        handlers["USER_COUPON"] = ActivityMessageAction(MyCouponActivity::class.java)
        // These codes open a fragment instead of an activity. `super.onAction` runs first, then
        // `openFindFragment` on the context.
        val findFragmentAction = object : AbstractMessageAction() {
            override fun onAction(context: Context) {
                super.onAction(context)
                context.openFindFragment()
            }
        }
        handlers["C2C_NEW_ILLEGAL_MSG"] = findFragmentAction
        handlers["C2C_FAVOR_CAR_ILLEGAL_MSG"] = findFragmentAction
        // The message JSON is parsed into `BuyCarEvalMessBean`, and its series, brand and city
        // fields are copied into the bundle for the booking screen.
        handlers["C2C_BUY_CAR_EVAL_MSG"] = object : ActivityMessageAction(BookingCarActivity::class.java) {
            override fun buildBundle(json: String, type: MessageType?): Bundle {
                val bundle = super.buildBundle(json, type)
                val bean = JsonUtils.fromJson(json, BuyCarEvalMessBean::class.java) as BuyCarEvalMessBean
                bundle.putString("series_name", bean.series_name)
                bundle.putString("series_id", bean.series_id)
                bundle.putString("brand_id", bean.brand_id)
                bundle.putString("brand_name", bean.brand_name)
                bundle.putString("city_name", bean.city_name)
                return bundle
            }
        }

        // One topic detail action serves the reject, praise and guess-car award codes.
        val topicDetailAction = TopicDetailAction()
        handlers["TOPIC_REJECT_MSG"] = topicDetailAction

        handlers["TOPIC_PRAISE_MSG"] = topicDetailAction
        handlers["C2C_GUESSCAR_AWARD_MSG"] = topicDetailAction
        handlers["TOPIC_REPLY_MSG"] = TopicCommentAction()
        handlers["COMMENT_REPLY_MSG"] = CommentReplyAction()
        handlers["COMMENT_PRAISE_MSG"] = PraiseCommentAction()
        handlers["VIDEO_COMMENT_REPLY_MSG"] = VideoCommentAction()
        handlers["VIDEO_COMMENT_PRAISE_MSG"] = VideoPraiseAction()
        handlers["VIDEO_SELL_CAR_COMMENT_REPLY_MSG"] = VideoSellCarCommentAction()
        handlers["VIDEO_SELL_CAR_COMMENT_PRAISE_MSG"] = VideoSellCarPraiseAction()
        handlers["VIDEO_SELL_CAR_REPLY_MSG"] = VideoSellCarTopicCommentAction()
        handlers["VIDEO_SELL_CAR_PRAISE_MSG"] = VideoAction()

        handlers["SUBSCRIBE_HAS_NEW_CAR_MSG"] = SubscriptionAction()
        handlers["ADD_BLACK_USER_MSG"] = ActivityMessageAction(BlackListActivity::class.java)
        // This code opens the same coupon screen as `USER_COUPON`, through a separate action
        // instance.
        handlers["PER_ERROR_REPORT"] = ActivityMessageAction(MyCouponActivity::class.java)
    }


    @JvmStatic
    fun dispatchParams(context: Context, param: HashMap<String, String>) {
        // A missing code or a code with no handler returns without effect. For example, {"a":
        // "USER_COUPON", "c": json} runs the coupon action with `jsonC = json`. The type is
        // `MessageConfigHelper`'s entry for the code, which is null if there is no entry.
        val a = param["a"] ?: return
        val handler = findHandlerByKey(a) ?: return
        sender.setAction(handler)
            .withInfo(MessageInfo().apply {
                jsonC = param["c"]
            }, MessageConfigHelper.findMessageType(a))
            .dispatch(context)
    }

    /**
     * A reply may carry a message the way a push does: its type code and its JSON, in the two
     * headers that HeaderInterceptor reads. It is posted like a received push, as MESSAGE_COUNT with "a" and "c", so
     * the open lists reload. Replies without a code carry none.
     */
    @JvmStatic
    fun handlePush(code: String?, msg: String?) {
        if (code.isNullOrEmpty()) return
        // The event value carries the code under "a" and the JSON under "c". The JSON may be null.
        val event = EventHolder.EventType.MESSAGE_COUNT
        event.setValue(hashMapOf("a" to code, "c" to msg))
        EventBus.getDefault().post(event)
    }

    @JvmStatic
    fun dispatchMessage(context: Context, msgInfo: MessageInfo) {
        // The handler is chosen by `info.type`. The `messageType` already on the info is passed
        // along as it is.
        val handler = findHandlerByInfo(msgInfo) ?: return
        sender.setAction(handler)
            .withInfo(msgInfo, msgInfo.messageType)
            .dispatch(context)
    }

    private fun findHandlerByKey(key: String): MessageAction? {
        return handlers[key]
    }

    private fun findHandlerByInfo(info: MessageInfo): MessageAction? {
        return handlers[info.type]
    }
}
