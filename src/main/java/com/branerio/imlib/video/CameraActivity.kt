/*
 * Hands photo or video capture to the system camera apps, writing to DCIM files named by one
 * timestamp. It then reports to the static callback which file got content, and finishes. The
 * timestamp is kept across recreation, so the result is checked against the same files the camera
 * was told to write.
 */
package com.branerio.imlib.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.branerio.imlib.video.listener.MediaCallBack
import java.io.File

/**
 * Takes a photo or records a video with the phone's camera app and reports to [mCallBack].
 * Extras: "media_type" 258 for video only (else photo or video), "media_duration" the longest
 * video in ms.
 */
class CameraActivity : Activity() {
    private lateinit var photoFile: File
    private lateinit var videoFile: File
    private var captureTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // On recreation, the saved timestamp rebuilds the same file names; only a fresh start
        // takes a new timestamp.
        val now = savedInstanceState?.getLong(KEY_CAPTURE_TIME) ?: System.currentTimeMillis()
        captureTime = now
        photoFile = File(dir, "$now.jpg")
        videoFile = File(dir, "$now.mp4")
        // A restored activity is already waiting for the camera's result, so it must not launch a
        // second capture.
        if (savedInstanceState != null) return
        // EXTRA_DURATION_LIMIT is in seconds, so the default of 20000 ms becomes 20.
        val video = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(videoFile))
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra("media_duration", 20000) / 1000)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        val capture = if (intent.getIntExtra("media_type", 0) == MEDIA_VIDEO) {
            video
        } else {
            val photo = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The chooser offers the photo intent and lists the video intent beside it, so one
            // screen lets the user pick either.
            Intent.createChooser(photo, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(video))
        }
        startActivityForResult(capture, REQUEST_CAPTURE)
    }

    private fun uriOf(file: File) = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(KEY_CAPTURE_TIME, captureTime)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callBack = mCallBack
        when {
            resultCode != RESULT_OK -> callBack?.onClickBack()
            // Video is checked first. File.length is 0 for a missing file, so an untouched target
            // counts as nothing taken.
            videoFile.length() > 0 -> callBack?.onVideoSuccess(Intent().putExtra("video_path", videoFile.absolutePath))
            photoFile.length() > 0 -> callBack?.onImageSuccess(photoFile.absolutePath)
            else -> callBack?.onClickBack()
        }
        finish()
    }

    companion object {
        private const val REQUEST_CAPTURE = 1
        private const val MEDIA_VIDEO = 258
        private const val KEY_CAPTURE_TIME = "capture_time"

        /** Told the outcome of the next capture. */
        @JvmStatic
        var mCallBack: MediaCallBack? = null
    }
}
