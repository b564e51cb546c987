/*
 * Plays the video at the "videoPath" extra in a loop, with back and delete buttons. Confirming the
 * delete dialog finishes with RESULT_OK, while back finishes without setting a result. The
 * playback position is saved in onPause and restored in onResume, and finish releases the video
 * view on either exit path.
 */
package com.ralrevel.toc.module.video

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.component.FixedTextureVideoView
import com.privetor.util.BaseDialogBuilder
import kotlinx.android.synthetic.main.activity_simple_video.*

class SimpleVideoActivity : NewBaseActivity() {

    // Position in milliseconds. It stays 0 until the first pause, so the first resume seeks to the
    // start.
    private var savedPosition = 0

    override fun getLayoutResId(): Int = R.layout.activity_simple_video

    override fun onContentReady() {
        iv_back.setOnClickListener { finish() }
        iv_delete.setOnClickListener {
            val builder = BaseDialogBuilder(this)
            builder.setTitle("提示")
                    .setMessage("要删除这段视频吗")
                    .setPositiveListener(View.OnClickListener {
                        // The only way this screen reports a deletion is through RESULT_OK with an
                        // empty Intent.
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    })
                    .create()
                    .show()
        }

        val absolutePath = intent.getStringExtra("videoPath")
        video_view.setVideoPath(absolutePath)
        video_view.setOnCompletionListener(LoopCompletionListener)
        video_view.start()
    }

    override fun finish() {
        // Overriding finish means both the back and the delete paths release the player.
        video_view.release()
        super.finish()
    }

    override fun onPause() {
        super.onPause()
        savedPosition = video_view.currentPosition
        video_view.pause()
    }

    override fun onResume() {
        super.onResume()
        video_view.seekTo(savedPosition)
        video_view.start()
    }

    // On completion the player restarts and is set to loop, so later passes repeat without
    // reaching this callback.
    companion object LoopCompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer) {
            player.start()
            player.isLooping = true
        }
    }
}
