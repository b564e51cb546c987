/*
 * Callback through which VideoListProvider reports each loaded page or failure; refresh tells
 * whether the load started from page 1.
 */
package com.ralrevel.toc.module.video.listener

import com.privetor.data.topic.VideoListBean

/**
 * 视频列表监听者
 */
interface VideoListObserver {
    fun onLoadSuccess(list: List<VideoListBean>, refresh: Boolean)

    fun onLoadFailed(msg: String?, refresh: Boolean)
}
