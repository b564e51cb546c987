/*
 * Builds an ACTION_GET_CONTENT intent for the system picker and reads its result back. from wraps
 * the activity, and choose fixes the media kinds and returns a SelectionCreator. Each of its
 * setters returns the same creator so calls can chain, and intent() turns the settings into
 * extras. After the picker returns, obtainResult turns the reply's uris into strings.
 */
package com.ralrevel.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.ralrevel.matisse.engine.ImageEngine

/**
 * 媒体选择：Matisse.from(activity).choose(MimeType.ofVideo())...intent() 打开系统的图片/视频选择，
 * 结果用 obtainResult 读出
 */
class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(activity, mimeTypes)

    class SelectionCreator internal constructor(private val activity: Activity, private val mimeTypes: Set<MimeType>) {
        private var maxSelectable = 1
        private var maxVideoDuration = 0
        private var showSingleMediaType = false
        private var thumbnailScale = 0.5f
        private var imageEngine: ImageEngine? = null

        /** The engine the picker's own thumbnails would use; the system picker draws its own. */
        fun imageEngine(engine: ImageEngine): SelectionCreator {
            imageEngine = engine
            return this
        }

        /** Seconds. */
        fun maxVideoDuration(seconds: Int): SelectionCreator {
            maxVideoDuration = seconds
            return this
        }

        fun maxSelectable(count: Int): SelectionCreator {
            maxSelectable = count
            return this
        }

        fun thumbnailScale(scale: Float): SelectionCreator {
            thumbnailScale = scale
            return this
        }

        fun showSingleMediaType(single: Boolean): SelectionCreator {
            showSingleMediaType = single
            return this
        }

        fun intent(): Intent {
            val types = mimeTypes.map { it.mimeType }.toTypedArray()
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            if (types.size == 1 || showSingleMediaType) {
                intent.type = types[0]
            } else {
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
            }
            // Only allows more than one pick; the count itself is not passed to the picker.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
            // Zero, the default, sends no duration limit.
            if (maxVideoDuration > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoDuration)
            }
            return intent
        }
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity)

        /**
         * The chosen items: the path of a file uri, else the uri text; null when nothing was
         * chosen.
         */
        @JvmStatic
        fun obtainResult(data: Intent?): List<String>? {
            if (data == null) return null
            val uris = ArrayList<Uri>()
            // Several picks arrive in clipData and one pick in data. Clip items without a uri are
            // skipped.
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
            if (uris.isEmpty()) return null
            return uris.map { pathOf(it) }
        }

        private fun pathOf(uri: Uri): String {
            if (uri.scheme == "file") return uri.path ?: uri.toString()
            return uri.toString()
        }
    }
}
