/*
 * Ties a MediaPlayer's life to the view's SurfaceTexture: a player is built only once both a path
 * and a surface exist, is prepared asynchronously, and is torn down when the surface goes. A start
 * or seekTo made before preparation is stored in startWhenPrepared or seekWhenPrepared and
 * replayed by the prepared listener. When the surface is destroyed mid-play, the position is saved
 * so the next surface resumes there. The video size the player reports drives onMeasure.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one local video on a TextureView, measured to the video's aspect ratio inside the space
 * the layout gives (so the picture is never stretched). Calls made before the surface exists
 * (start, seekTo) are remembered and applied once the player is prepared.
 */
public class FixedTextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "FixedTextureVideoView";

    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * Position in ms to apply at the next preparation; getCurrentPosition also returns it while
     * the player is unprepared.
     */
    private int seekWhenPrepared;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer.OnCompletionListener completionListener;

    public FixedTextureVideoView(Context context) {
        this(context, null);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        // A new path starts from the beginning rather than from the previous video's saved
        // position.
        seekWhenPrepared = 0;
        openVideo();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Also set on the live player, since openVideo passes the listener only to players it
        // creates later.
        completionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared so that a pause before preparation cancels an earlier start request.
        startWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    /** Playback position in milliseconds; 0 before the video is prepared. */
    public int getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Stops playback and frees the player; setVideoPath opens it again. */
    public void release() {
        startWhenPrepared = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // prepared is cleared even when no player exists, so calls made meanwhile keep being
            // deferred.
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void openVideo() {
        // Path and surface can arrive in either order, and whichever comes second does the real
        // open; for example, a path set before layout waits for onSurfaceTextureAvailable.
        if (path == null || surface == null) {
            return;
        }
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setDataSource(path);
            player.setOnCompletionListener(completionListener);
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            });
            player.setOnPreparedListener(mp -> {
                prepared = true;
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                requestLayout();
                // Only positive positions are applied, since a fresh player already starts at 0.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "play error " + what + "/" + extra + " for " + path);
                // Returning false makes MediaPlayer call the completion listener after the error.
                return false;
            });
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "cannot open " + path, e);
            releasePlayer();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize yields the video size under an unspecified spec and the offered size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Shrink one side so width/height equals the video's ratio.
            if (videoWidth * height > width * videoHeight) {
                // Example: a 1920x1080 video in a 1000x1000 space gives 1920*1000 > 1000*1080, so
                // height becomes 1000*1080/1920 = 562 and width stays 1000.
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null && prepared) {
            // Saved so the player rebuilt for the next surface seeks back to this point.
            seekWhenPrepared = player.getCurrentPosition();
        }
        releasePlayer();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView it may release the SurfaceTexture now, since the
        // player and Surface using it are already gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
