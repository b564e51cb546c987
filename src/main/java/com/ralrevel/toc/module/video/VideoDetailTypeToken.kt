/*
 * Gson TypeToken that captures the VideoDetailListBean type for reflective deserialisation of that
 * bean.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.VideoDetailListBean
import com.google.gson.reflect.TypeToken

class VideoDetailTypeToken : TypeToken<VideoDetailListBean>()
