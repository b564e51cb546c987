/*
 * Returns a newly created, empty ArrayList of VideoListBean each time it is invoked.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.VideoListBean

internal object VideoListSupplier : Function0<ArrayList<VideoListBean>> {
  override fun invoke(): ArrayList<VideoListBean>  = ArrayList()
}
