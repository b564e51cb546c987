/*
 * Wraps VideoActivity.bindListData as a three-argument function object, forwarding holder, list
 * item and position unchanged.
 */
package com.ralrevel.toc.module.video

import com.privetor.adapter.holder.ViewHolderHelper
import com.privetor.data.topic.VideoListBean

internal class BindListDataReference(private val activity: VideoActivity) :
    Function3<ViewHolderHelper, VideoListBean, Int, Unit> {
  override fun invoke(p1: ViewHolderHelper, p2: VideoListBean, p3: Int) {
    activity.bindListData(p1, p2, p3)
  }
}
