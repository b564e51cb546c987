package com.ralrevel.toc.module.im

/**
 * 黑名单状态对象
 */
class BlacklistStatus(val status:Int = STATUS_BLOCKED) {

    // 状态文字
    fun getStatusText():String{
        if (status == STATUS_UNBLOCKED){
            return "已取消拉黑，可以正常聊天"
        }else{
            return "已拉黑，TA的消息将被拦截"
        }
    }

    companion object{
        const val STATUS_BLOCKED:Int = 1
        const val STATUS_UNBLOCKED:Int = 2
    }
}
