// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer): a video view with a start
// button and a thumbnail cover, playing into a TextureView through the engine PlayerFactory gives. Its layout
// (getLayoutId) may hold views with the ids "surface_container", "start" and "thumb"; without a layout it makes
// its own. Dragging sideways seeks, up and down on the right sets the volume, on the left the brightness.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.io.IOException;

public class StandardGSYVideoPlayer extends FrameLayout implements View.OnTouchListener, TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context mContext;
    protected View mStartButton;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTextureViewContainer;
    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected String mUrl;
    protected boolean mLooping;
    protected boolean mNeedShowWifiTip = true;
    protected VideoAllCallBack mVideoAllCallBack;
    protected int mThreshold;

    private IPlayerManager mPlayer;
    private TextureView mTextureView;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mDownX;
    private float mDownY;
    private long mSeekTimePosition = -1;
    private int mDownVolume;
    private float mDownBrightness;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * The fullFlag argument is ignored here, whereas the library uses it to mark the view as its
     * full-screen copy.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Inflates the layout and finds its parts; subclasses look up their own views after calling this. */
    protected void init(Context context) {
        mContext = context;
        mThreshold = (int) (30 * context.getResources().getDisplayMetrics().density);
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
            mTextureViewContainer = (ViewGroup) findByName("surface_container");
            mStartButton = findByName("start");
            mThumbImageViewLayout = (ViewGroup) findByName("thumb");
        }
        if (mTextureViewContainer == null) {
            mTextureViewContainer = new FrameLayout(context);
            addView(mTextureViewContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (mStartButton == null) {
            mStartButton = new ImageView(context);
            addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mStartButton.setOnClickListener(v -> clickStartIcon());
        mTextureViewContainer.setOnTouchListener(this);
        changeUiToNormal();
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", mContext.getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** The layout of the player's parts; 0 makes the player build its own. */
    public int getLayoutId() {
        // This stub returns 0, so init builds a bare container and an image button; the library's
        // player returns its bundled standard layout instead.
        return 0;
    }

    /**
     * Only the url is kept: cacheWithPlay and title are ignored and true is always returned, while
     * the library caches the stream during playback when asked and shows the title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Whether starting by the start button off wifi asks first. */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    /** Prepares the video and plays it once it is ready. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        releasePlayer();
        mPlayer = PlayerFactory.getPlayManager();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl);
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        addTextureView();
        try {
            mPlayer.initVideoPlayer(mContext, mUrl, mLooping, new IPlayerManager.Listener() {
                @Override
                public void onPrepared() {
                    if (mPlayer == null || mCurrentState != CURRENT_STATE_PREPAREING) {
                        return;
                    }
                    mPlayer.start();
                    setStateAndUi(CURRENT_STATE_PLAYING);
                    if (mVideoAllCallBack != null) {
                        mVideoAllCallBack.onPrepared(mUrl);
                    }
                }

                @Override
                public void onCompletion() {
                    setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
                    if (mVideoAllCallBack != null) {
                        mVideoAllCallBack.onAutoComplete(mUrl);
                    }
                }

                @Override
                public void onError(int what, int extra) {
                    onPlayError();
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    resizeTextureView();
                }
            });
        } catch (IOException | RuntimeException e) {
            onPlayError();
        }
    }

    private void onPlayError() {
        releasePlayer();
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl);
        }
    }

    private void addTextureView() {
        mTextureViewContainer.removeAllViews();
        mTextureView = new TextureView(mContext);
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** With the default show type the video keeps its aspect ratio inside the container. */
    private void resizeTextureView() {
        if (mTextureView == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        int width = mTextureViewContainer.getWidth();
        int height = mTextureViewContainer.getHeight();
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        if (GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_DEFAULT && width > 0 && height > 0) {
            float scale = Math.min(width / (float) mVideoWidth, height / (float) mVideoHeight);
            lp.width = (int) (mVideoWidth * scale);
            lp.height = (int) (mVideoHeight * scale);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        }
        mTextureView.setLayoutParams(lp);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && mPlayer != null) {
            mPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && mPlayer != null) {
            mPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Stops and frees the engine, back to the thumbnail. */
    public void release() {
        releasePlayer();
        mTextureViewContainer.removeAllViews();
        mTextureView = null;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Start, pause, resume or restart, by the current state. */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mNeedShowWifiTip && !isWifiConnected()) {
                    showWifiDialog();
                } else {
                    startPlayLogic();
                }
                break;
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            default:
                break;
        }
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void showWifiDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage("当前非wifi网络，是否继续播放？")
                .setPositiveButton("继续播放", (dialog, which) -> startPlayLogic())
                .setNegativeButton("取消", null)
                .show();
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_NORMAL) {
            changeUiToNormal();
            return;
        }
        if (state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE) {
            setViewShowState(mThumbImageViewLayout, VISIBLE);
        }
        setViewShowState(mStartButton, state == CURRENT_STATE_PREPAREING ? INVISIBLE : VISIBLE);
        updateStartImage();
    }

    /** The idle look: thumbnail and start button shown. */
    protected void changeUiToNormal() {
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    /** Shows play or pause on an image start button. */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        onSurfaceAvailable(mSurface);
        resizeTextureView();
    }

    protected void onSurfaceAvailable(Surface surface) {
        if (mPlayer != null) {
            mPlayer.showDisplay(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        resizeTextureView();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.showDisplay(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        onSurfaceUpdated(mSurface);
    }

    /** A frame was drawn: once playing, the thumbnail gives way to the video. */
    protected void onSurfaceUpdated(Surface surface) {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
        }
    }

    /** Decides what a drag past the threshold does: seek sideways, else volume (right half) or brightness (left). */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= mThreshold) {
            mChangePosition = mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
        } else if (mDownX >= getWidth() / 2f) {
            mChangeVolume = true;
        } else {
            mBrightness = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mChangePosition = false;
                mChangeVolume = false;
                mBrightness = false;
                mSeekTimePosition = -1;
                AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                mDownVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                mDownBrightness = mContext instanceof Activity
                        ? ((Activity) mContext).getWindow().getAttributes().screenBrightness : -1f;
                break;
            // While dragging, the library shows dialogs for the seek position, the volume and the
            // brightness; this stub shows none, and a seek takes effect only when the finger is
            // lifted.
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                if (!mChangePosition && !mChangeVolume && !mBrightness
                        && (Math.abs(deltaX) > mThreshold || Math.abs(deltaY) > mThreshold)) {
                    touchSurfaceMoveFullLogic(Math.abs(deltaX), Math.abs(deltaY));
                }
                if (mChangePosition && mPlayer != null && getWidth() > 0) {
                    long duration = mPlayer.getDuration();
                    mSeekTimePosition = Math.max(0, Math.min(duration,
                            mPlayer.getCurrentPosition() + (long) (duration * deltaX / getWidth())));
                } else if (mChangeVolume && getHeight() > 0) {
                    AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume = mDownVolume + (int) (-deltaY * 3 * max / getHeight());
                    manager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
                } else if (mBrightness && getHeight() > 0 && mContext instanceof Activity) {
                    WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                    float base = mDownBrightness < 0 ? 0.5f : mDownBrightness;
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, base - 3 * deltaY / getHeight()));
                    ((Activity) mContext).getWindow().setAttributes(lp);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mChangePosition && mPlayer != null && mSeekTimePosition >= 0) {
                    mPlayer.seekTo(mSeekTimePosition);
                } else if (!mChangePosition && !mChangeVolume && !mBrightness) {
                    // A tap that is not a drag toggles only the start button here; in the library
                    // it shows or hides the whole control layer.
                    setViewShowState(mStartButton, mStartButton.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
