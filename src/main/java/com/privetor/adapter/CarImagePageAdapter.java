/*
 * Pages through a car's media in a ViewPager: an optional looping video player as page 0, then one
 * zoomable PhotoView per image URL. Page views are created lazily in instantiateItem, cached in
 * pageViews by position, and reused after destroyItem detaches them. Playback starts on its own
 * over wifi. On a mobile connection a dialog asks first, and accepting sets userAllowedPlay so
 * that current and later instantiations play. pauseVideo, resumeVideo and releaseVideo pass
 * lifecycle events to the player once it exists and do nothing before then.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.privetor.activity.R;
import com.privetor.data.CarBaseInfo;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.component.CarVideoPlayer;
import com.ralrevel.toc.helper2.ImageLoader;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

import uk.co.senab.photoview.PhotoView;

public class CarImagePageAdapter extends PagerAdapter {
    private List<String> imageUrls;
    private Context context;
    private View[] pageViews;
    private CarVideoPlayer videoPlayer;
    private CarBaseInfo.VideoInfo videoInfo;
    /*用户允许播放标志(如果允许, 无论是否wifi环境都播放)*/
    private boolean userAllowedPlay = false;

    public CarImagePageAdapter(Context context, CarBaseInfo.VideoInfo videoInfo, List<String> imageUrls) {
        // Chooses the Exo2 player manager and the default display type through static GSY
        // settings, which apply to every player in the process, not just this adapter.
        com.shuyu.gsyvideoplayer.player.PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        this.context = context;
        this.imageUrls = imageUrls;
        this.videoInfo = videoInfo;

        // One page per image plus one for the video: a video and 3 images give 4 pages.
        int pageCount = imageUrls.size();
        if (videoInfo != null) {
            pageCount++;
        }
        pageViews = new View[pageCount];

        //show message tips of network environment
        if (videoInfo != null && !CommonUtils.isWifiConnected(context) && CommonUtils.isNetworkAvailable(context)) {
            // The cast requires the context to be an Activity whenever the dialog is shown. The
            // dialog appears only when there is a video, no wifi and a usable network; with no
            // network at all, nothing is shown.
            new BaseDialogBuilder((Activity) context)
                    .setNegativeText("取消播放")
                    .setPositiveText("继续播放")
                    .setMessage("当前为非wifi环境，已为您暂停播放")
                    .setPositiveListener((View.OnClickListener) v -> onContinuePlayClick(v))
                    .create()
                    .show();
        }
    }

    private void onContinuePlayClick(View v) {
        userAllowedPlay = true;
        // If the video page has not been instantiated yet, startVideo does nothing, and
        // instantiateItem starts playback later because the flag is now set.
        startVideo();
    }

    @Override
    public int getCount() {
        return pageViews.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are keyed by the view itself, because instantiateItem returns the view.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays in pageViews, so a later instantiateItem for this position reattaches the
        // same object.
        container.removeView((View) object);
    }

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    void startVideo() {
        if (videoPlayer != null) {
            videoPlayer.startPlayLogic();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pageViews[position];
        if (position == 0 && videoInfo != null) {
            if (view == null) {
                view = new CarVideoPlayer(context);
                pageViews[position] = view;
                // Kept so that the lifecycle methods and startVideo can reach the player.
                videoPlayer = (CarVideoPlayer) view;
            }
            final CarVideoPlayer player = (CarVideoPlayer) view;
            player.setLooping(true);
            player.setNeedShowWifiTip(false);
            // The callback, looping and source are set again on every instantiation, including
            // when a cached player is reattached.
            player.setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                @Override
                public void onStartPrepared(String s, Object... objects) {
                    View bufferBar = player.getTiktok_buffer_bar();
                    if (bufferBar != null) {
                        bufferBar.setVisibility(View.GONE);
                    }

                }
            });
            player.setUp(videoInfo.getPath(), true, null);
            // Plays without asking on wifi, or on any network once the user has accepted the
            // dialog.
            if (userAllowedPlay || CommonUtils.isWifiConnected(context)) {
                player.startPlayLogic();
            }
        } else {
            if (view == null) {
                view = new PhotoView(context);
                pageViews[position] = view;
            }
            // With a video, page positions run one ahead of image indices: page 2 shows
            // imageUrls[1].
            String picUrl = imageUrls.get(videoInfo != null ? position - 1 : position);
            ImageLoader.with(view)
                    .placeholder(R.drawable.car_default_large)
                    .error(R.drawable.car_default_large)
                    .load(picUrl);
        }
        container.addView(view);

        return view;
    }
}
