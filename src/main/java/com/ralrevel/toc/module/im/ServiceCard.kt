package com.ralrevel.toc.module.im

/**
 * 服务卡片消息的内容（作为自定义消息发送）
 */
class ServiceCard @JvmOverloads constructor(
    val title: String?,
    val name: Any? = "",
    val desc: Any? = "",
    val type: Int = 0,
    val extra: Any? = null
)
