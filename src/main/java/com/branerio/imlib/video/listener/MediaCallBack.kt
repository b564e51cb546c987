package com.branerio.imlib.video.listener

import android.content.Intent

/**
 * Outcome of [com.branerio.imlib.video.CameraActivity]: a photo's path, a video (its path in the
 * "video_path" extra), or nothing taken.
 */
interface MediaCallBack {
    fun onImageSuccess(path: String)

    fun onVideoSuccess(videoData: Intent)

    fun onClickBack()
}
