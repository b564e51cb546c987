package com.ralrevel.toc.module.order

/**
 * 订单页批量删除：页面顶部的“删除”与编辑模式结束
 */
interface OrderDeleteListener {
    /** 删除选中的订单 */
    fun onDeleteSelected()

    /** 编辑模式结束，列表复原 */
    fun onExitEditMode()
}
