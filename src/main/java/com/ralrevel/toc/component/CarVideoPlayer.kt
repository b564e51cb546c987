/*
 * A video player view built on StandardGSYVideoPlayer that supplies its own layout, picks up a
 * buffer-bar view from it and swaps the start button image by playback state. It also keeps a
 * cache of findViewById results that lasts until clearCachedViews is called.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.privetor.activity.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.util.HashMap

class CarVideoPlayer @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : StandardGSYVideoPlayer(context, attrs) {


    var tiktok_buffer_bar: View? = null

    override fun init(context: Context?) {
        super.init(context)
        // Looked up after super.init, so the layout from getLayoutId is expected to be in place by
        // then; the field stays null if that layout has no such id.
        tiktok_buffer_bar = findViewById(R.id.tiktok_buffer_bar)
    }

    override fun updateStartImage() {
        super.updateStartImage()
        mStartButton.run {
            if (this is ImageView) {
                // While playing, the button image is hidden behind a transparent color; every
                // other state, error included, shows the play icon.
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    this.setImageResource(android.R.color.transparent)
                } else if (mCurrentState == CURRENT_STATE_ERROR) {
                    this.setImageResource(R.drawable.icon_video_play)
                } else {
                    this.setImageResource(R.drawable.icon_video_play)
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_car_video_player
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }
    fun clearCachedViews() {

        viewCache?.clear()
    }
}
