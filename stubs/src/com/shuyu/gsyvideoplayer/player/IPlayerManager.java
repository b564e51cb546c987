// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player.IPlayerManager): the engine a player plays through.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;

public interface IPlayerManager {
    /** Starts preparing {@code url}; the listener hears when it is ready, done or failed. */
    void initVideoPlayer(Context context, String url, boolean looping, Listener listener) throws IOException;

    void showDisplay(Surface surface);

    void start();

    void pause();

    void seekTo(long time);

    long getCurrentPosition();

    long getDuration();

    void release();

    interface Listener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onVideoSizeChanged(int width, int height);
    }
}
