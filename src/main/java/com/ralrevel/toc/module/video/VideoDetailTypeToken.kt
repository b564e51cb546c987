package com.ralrevel.toc.module.video

import com.privetor.data.topic.VideoDetailListBean
import com.google.a.c.a_2

/**
 * Subclassing keeps VideoDetailListBean readable from the generic superclass at runtime.
 */
class VideoDetailTypeToken : a_2<VideoDetailListBean>()
