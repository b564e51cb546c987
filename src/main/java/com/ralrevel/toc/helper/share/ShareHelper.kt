/*
 * Builds ShareCompute instances from remote timing config and wraps the caller's callback so that
 * timed shares are reported to analytics. Both createShare overloads build the same
 * media-to-threshold map and the same forwarder. They differ only in whether the host lifecycle
 * comes from an activity or a fragment. The forwarder measures elapsed time from its own onStart2.
 * When timed is set, it sends result code 1 for success, 2 for a normal finish or 3 for a delayed
 * finish, then passes the event on.
 */
package com.ralrevel.toc.helper.share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privetor.data.OnlineInfo
import com.privetor.util.AnalyticsTracker
import com.ralrevel.toc.helper.share.ShareCompute.ShareResultCallback
import com.ralrevel.toc.helper.share.ShareCompute.ShareResultKind
import com.ralrevel.toc.helper.share.ShareCompute.ShareType
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareHelper {
    const val vehicleRecognitionTitle = "车型识别免单分享"
    const val freeEvaluationTitle = "免费估值强制分享"

    /**
     * Fallback minimum share durations in milliseconds, used when the config or its field is null.
     */
    const val defaultWxShareTime = 2500
    const val defaultWxCircleShareTime = 1500

    @JvmStatic
    fun createShare(
        context: FragmentActivity,
        shareType: ShareType,
        time: OnlineInfo.ShareInfo.ShareTime?,
        timed: Boolean,
        eventName: String,
        callback: ShareResultCallback?
    ): ShareCompute {
        val shareTimeMap = buildShareTimeMap(time)
        return ShareCompute(
            context,
            shareType,
            shareTimeMap,
            ShareResultForwarder(
                callback,
                shareType,
                timed,
                eventName
            )
        )
    }

    @JvmStatic
    fun createShare(
        context: Fragment,
        shareType: ShareType,
        time: OnlineInfo.ShareInfo.ShareTime?,
        timed: Boolean,
        eventName: String,
        shareResultCallback: ShareResultCallback
    ): ShareCompute {
        val shareTimeMap = buildShareTimeMap(time)
        return ShareCompute(
            context,
            shareType,
            shareTimeMap,
            ShareResultForwarder(
                shareResultCallback,
                shareType,
                timed,
                eventName
            )
        )
    }

    /**
     * Only WEIXIN and WEIXIN_CIRCLE get thresholds, so other media never get a success or NORMAL
     * report from ShareCompute. Example: a null config gives WEIXIN 2500 and WEIXIN_CIRCLE 1500. A
     * config with only wxShareTime set to 3000 gives 3000 and 1500.
     */
    private fun buildShareTimeMap(time: OnlineInfo.ShareInfo.ShareTime?): HashMap<SHARE_MEDIA, Int> {
        val wxShareTime = time?.wxShareTime ?: defaultWxShareTime
        val wxCircleShareTime = time?.wxCrircleShareTime ?: defaultWxCircleShareTime
        return hashMapOf(
            SHARE_MEDIA.WEIXIN to wxShareTime,
            SHARE_MEDIA.WEIXIN_CIRCLE to wxCircleShareTime
        )
    }

    private fun reportShare(
        resume: Boolean,
        wastedTime: Long,
        resultCode: Int,
        media: SHARE_MEDIA,
        eventName: String
    ) {
        AnalyticsTracker.getInstance()
            .trackShareResult(resume, wastedTime, resultCode, media, eventName)
    }


    /**
     * Maps the finish kind to a result code: DELAY becomes 3 and NORMAL becomes 2.
     */
    private fun reportTimedShare(
        wastedTime: Long,
        resume: Boolean,
        delay: Boolean,
        media: SHARE_MEDIA,
        eventName: String
    ) {
        if (delay) {
            reportShare(resume, wastedTime, 3, media, eventName)
        } else {
            reportShare(resume, wastedTime, 2, media, eventName)
        }
    }

    /**
     * Sits between ShareCompute and the caller's callback and adds analytics reporting. The
     * callback may be null, in which case only the report happens.
     */
    class ShareResultForwarder(
        val callback: ShareResultCallback?,
        val shareType: ShareType,
        val timed: Boolean,
        val eventName: String
    ) : ShareResultCallback {
        /**
         * Set in onStart2; both result methods measure elapsed time from it.
         */
        private var startTime: Long = -1

        override fun onStart2(platform: SHARE_MEDIA?) {
            startTime = System.currentTimeMillis()
            callback?.onStart2(platform)
        }

        override fun onShareSuccess(platform: SHARE_MEDIA?) {
            // The resume flag sent to analytics is true only in RESUME mode.
            if (timed) {
                val wastedTime = System.currentTimeMillis() - startTime
                reportShare(
                    shareType == ShareType.RESUME,
                    wastedTime,
                    1,
                    platform!!,
                    eventName
                )
            }
            callback?.onShareSuccess(platform)
        }

        override fun onShareFinished(platform: SHARE_MEDIA?, kind: ShareResultKind) {
            if (timed) {
                val wastedTime = System.currentTimeMillis() - startTime
                reportTimedShare(
                    wastedTime,
                    shareType == ShareType.RESUME,
                    kind == ShareResultKind.DELAY,
                    platform!!,
                    eventName
                )
            }
            // The caller is notified after the report, with the same kind that ShareCompute passed
            // in.
            callback?.onShareFinished(platform, kind)
        }

    }
}
