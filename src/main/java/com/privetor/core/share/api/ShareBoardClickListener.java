package com.privetor.core.share.api;

/**
 * @title: ShareBoardClickListener
 * @projectName core
 * @description: 分享面板按钮点击回调监听
 */
public interface ShareBoardClickListener {

    /**
     * 子类实现此方法接收点击对象的具体坐标
     *
     * @param position
     */
    void onBoardItemSelected(int position);
}
