/*
 * Decides whether a share counts as successful by comparing how long it took with a minimum time
 * in milliseconds for each media. The SDK's onStart records the start time and media and, only for
 * WEIXIN and WEIXIN_CIRCLE, attaches a lifecycle observer to the host. In CALLBACK mode the SDK's
 * onResult triggers the check. In RESUME mode the host resuming after a pause triggers it, and in
 * CALLBACK mode that resume also schedules a 500 ms fallback that reports DELAY if onResult has
 * not arrived. Both paths share startTime, media, awaitingResult and paused, and reset clears them
 * after a report.
 */
package com.ralrevel.toc.helper.share

import android.os.Handler
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareCompute : UMShareListener {
    private lateinit var lifecycle: Lifecycle
    private lateinit var resultCallback: ShareResultCallback
    /**
     * Wall-clock start of the current share, set in startShare; notifyResult measures elapsed time
     * from it.
     */
    private var startTime: Long = 0
    /**
     * True from onStart until a result is reported, so the callback and resume paths report a
     * share at most once.
     */
    private var awaitingResult = false
    private var media: SHARE_MEDIA? = null
    private lateinit var lifecycleObserver: ResumeLifecycleEventObserver
    private var paused = false
    private var callbackRunnable: Runnable? = null
    private var shareType: ShareType = ShareType.CALLBACK
    private var shareTimeMap: HashMap<SHARE_MEDIA, Int> = hashMapOf()
    /**
     * The no-argument Handler uses the looper of the thread that creates this object, so the
     * delayed fallback runs on that thread.
     */
    private val handler = Handler()
    private val delayedMedia = arrayOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)

    constructor(fragment: Fragment, shareType: ShareType, shareTimeMap: HashMap<SHARE_MEDIA, Int>, result: ShareResultCallback) {
        lifecycle = fragment.lifecycle
        this.shareType = shareType
        this.shareTimeMap = shareTimeMap
        resultCallback = result
    }

    constructor(activity: FragmentActivity, shareType: ShareType, shareTimeMap: HashMap<SHARE_MEDIA, Int>, result: ShareResultCallback) {
        lifecycle = activity.lifecycle
        this.shareType = shareType
        this.shareTimeMap = shareTimeMap
        resultCallback = result
    }

    private fun startShare(shareMedia: SHARE_MEDIA?) {
        startTime = System.currentTimeMillis()
        awaitingResult = true
        media = shareMedia
        // Media outside delayedMedia get no observer, so for them only onResult can lead to a
        // report.
        if (!delayedMedia.contains(shareMedia)) {
            return
        }
        lifecycleObserver = ResumeLifecycleEventObserver()
        lifecycle.addObserver(lifecycleObserver)
    }

    private fun checkCallbackReturn() {
        // In RESUME mode the SDK callback is ignored and only the resume observer reports.
        if (shareType == ShareType.CALLBACK && awaitingResult) {
            notifyResult(System.currentTimeMillis())
        }
    }

    override fun onResult(platform: SHARE_MEDIA?) {
        checkCallbackReturn()
    }

    override fun onStart(platform: SHARE_MEDIA?) {
        // The caller is notified before this object records its own start time.
        resultCallback.onStart2(platform)
        startShare(platform)
    }

    override fun onCancel(platform: SHARE_MEDIA?) {
    }

    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
    }

    /**
     * Example: with a threshold of 2500, a result 3000 ms after start reports success and one 1200
     * ms after start reports a NORMAL finish. A media with no threshold reports nothing and leaves
     * the share awaiting a result.
     */
    private fun notifyResult(callBackAt: Long) {
        val time = shareTimeMap[media]
        if (time != null) {
            if (callBackAt - startTime >= time) {
                resultCallback.onShareSuccess(media!!)
            } else {
                resultCallback.onShareFinished(media!!, ShareResultKind.NORMAL)
            }
            reset()
        }
    }

    private fun reset() {
        awaitingResult = false
        paused = false
        media = null
        // Cancels a pending DELAY fallback so it cannot fire after a result has already been
        // reported.
        handler.removeCallbacks(callbackRunnable)
        callbackRunnable = null
        lifecycle.removeObserver(lifecycleObserver)
    }

    inner class ResumeLifecycleEventObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // A pause marks that the host went to the background, so the next resume is treated as
            // the user coming back from the share.
            if (event == Lifecycle.Event.ON_PAUSE) {
                paused = true
            }
            // A resume with no pause before it, such as the host's first resume, is ignored.
            if (event == Lifecycle.Event.ON_RESUME && paused) {
                paused = false
                val now = System.currentTimeMillis()
                if (!awaitingResult) {
                    return
                }

                if (shareType == ShareType.RESUME) {
                    notifyResult(now)
                } else if (shareType == ShareType.CALLBACK) {
                    // Give the share callback a moment to arrive before reporting a delayed result
                    callbackRunnable = Runnable {
                        // If onResult arrived within the 500 ms, reset has already cleared
                        // awaitingResult and removed this runnable, so no DELAY is sent.
                        if (awaitingResult) {
                            resultCallback.onShareFinished(media, ShareResultKind.DELAY)
                            reset()
                        }
                    }
                    handler.postDelayed(callbackRunnable, 500)
                }
            }
            // On destroy the pending fallback is cancelled and the observer is detached, so
            // neither outlives the host.
            if (event == Lifecycle.Event.ON_DESTROY) {
                handler.removeCallbacks(callbackRunnable)
                callbackRunnable = null
                lifecycle.removeObserver(this)
            }
        }

    }

    enum class ShareType {
        RESUME, CALLBACK
    }

    enum class ShareResultKind {
        NORMAL,
        DELAY
    }

    interface ShareResultCallback {
        fun onStart2(platform: SHARE_MEDIA?)
        fun onShareSuccess(platform: SHARE_MEDIA?)
        fun onShareFinished(platform: SHARE_MEDIA?, kind: ShareResultKind)
    }
}
