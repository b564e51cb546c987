/*
 * Asks the server whether the current user is blacklisted for one operation and reports a single
 * Boolean through the callback. A failed request, an unsuccessful result or missing data all
 * report false, and only a successful result with a true flag reports true. A null context returns
 * before any request is made, so the callback is never called.
 */
package com.ralrevel.toc.helper2

import android.content.Context
import com.privetor.api.ApiClient
import com.privetor.data.JsonObjectInfo
import com.privetor.data.blackList.IsBlackListInfo
import com.privetor.net.HttpHelper

/**
 * 黑名单检查工具类
 * 
 * 功能：统一检查邀约、发帖、评论、兑换商品等功能的黑名单
 */
object BlackListChecker {
    
    /**
     * 操作类型常量定义
     */
    const val INVITE_FRIEND = "invite_friend"      // 发出邀约
    /**
     * These strings are sent unchanged as the operation parameter.
     */
    const val POST_TOPIC = "post_topic"              // 发帖
    const val POST_COMMENT = "post_comment"          // 评论
    const val GOODS_EXCHANGE = "goods_exchange"      // 兑换商品
    
    /**
     * 检查黑名单状态
     * 
     * @param context 上下文，为null时不做检查
     * @param operation 操作类型（INVITE_FRIEND、POST_TOPIC、POST_COMMENT、GOODS_EXCHANGE）
     * @param isBlack 回调函数，参数为 Boolean（是否在黑名单中）：true表示在黑名单中，false表示不在黑名单中
     */
    fun checkBlackList(
        context: Context?,
        operation: String,
        isBlack: (isBlackList: Boolean) -> Unit
    ) {
        context ?: return
        
        HttpHelper.newRequest(context)
            .param("operation", operation)
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .buildUrl("user/is_black_list")
            .post(object : HttpHelper.ResultCallback<JsonObjectInfo<IsBlackListInfo?>?>() {
                override fun onSuccess(result: JsonObjectInfo<IsBlackListInfo?>?) {
                    handleBlackListInfo(result)
                }
                
                // super.onFailed runs first and then the caller is told false, so a failed request
                // is treated the same as a user who is not on the list.
                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    // 请求失败时，默认不在黑名单中
                    isBlack(false)
                }
                
                /**
                 * 处理黑名单信息
                 */
                private fun handleBlackListInfo(result: JsonObjectInfo<IsBlackListInfo?>?) {
                    // HttpHelper.isSuccess decides whether the call succeeded. result.data is
                    // still nullable after that check, and the safe calls turn a missing value
                    // into false.
                    if (!HttpHelper.isSuccess(result)) {
                        // 请求不成功时，默认不在黑名单中
                        isBlack(false)
                        return
                    }

                    // 判断是否在黑名单中
                    val isInBlackList = result?.data?.isIsBlackList() ?: false
                    isBlack(isInBlackList)
                }
            })
    }
}
