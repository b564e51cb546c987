package com.ralrevel.toc.module.im

/**
 * 对方的私信要求（im/msg_need 的 data）：会话方式、原因与提示
 */
class PerImInfo {
    /** 1 单聊，其它为群聊 */
    var im_permission_code: Int = 0
    var reason_index: Int = 0
    var reason_text: String? = null
    var zsyl: Notice = Notice()

    class Notice {
        var notice_content: String = ""
    }
}
