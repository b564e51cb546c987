/*
 * Shows a car's pictures full-size in a ViewPager, with a horizontal RecyclerView strip of
 * thumbnails and a "current/total" counter. onCreate reads the start index and optional video info
 * from the intent, then either a URL list or a CarBaseInfo, and setupPager builds the pager and
 * thumbnail adapters from them. When a video is present, the thumbnail list gets the video thumb
 * prepended and page 0 is treated as the video page. Page changes, thumbnail taps and strip
 * scrolls go through updateSelection and the onScrolled listener, which keep the thumbnail
 * adapter's checked-state list, its selected position and the visible holders' check marks in
 * step.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.privetor.adapter.CarImagePageAdapter;
import com.privetor.adapter.CarImgThumbAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper;
import com.ralrevel.toc.module.im.ImChatSender;
import com.ralrevel.toc.tracking.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 车辆大图
 */
public class CarImageActivity extends NoFragmentActivity {


    @BindView(R.id.vp)
    ViewPager vp_;
    //缩略图
    @BindView(R.id.rv_gallery)
    RecyclerView gallery;
    /**
     * Page to open first, parsed from the "imgIndex" extra; setupPager resets it to 0 when it is
     * not below the picture count.
     */
    private int startIndex;
    @BindView(R.id.tv_count)
    TextView tvCount;
    private CarImgThumbAdapter thumbAdapter;
    /**
     * Page selected while the last thumbnail was visible, or -1 once it is not; updateSelection
     * uses it to decide whether to re-mark the selection near the end of the strip.
     */
    int scrollIndex;
    /**
     * Non-null only when the intent carries a video; decides whether the pager and thumbnails lead
     * with a video page.
     */
    private CarBaseInfo.VideoInfo videoInfo;
    /**
     * Set by a thumbnail tap just before the pager moves, so the following updateSelection skips
     * its end-of-strip branch; cleared at the end of every updateSelection.
     */
    private boolean thumbClicked;

    private void showGallery(List<String> pics, int selectIndex) {
        tvCount.setText(selectIndex + 1 + "/" + pics.size());
        thumbAdapter = new CarImgThumbAdapter(this, videoInfo != null, pics, selectIndex);
        thumbAdapter.setOnThumbClickListener(new CarImgThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(View v, int pos) {

                // Read before setCurrentItem, because the resulting page change runs
                // updateSelection, which may move the selected position; this keeps the old
                // thumbnail so its view can be unchecked.
                int selectedPosition = thumbAdapter.getSelectedPosition();
                thumbClicked = true;
                vp_.setCurrentItem(pos);

                CarImgThumbAdapter.ImageViewHolder selectedHolder =
                        (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(selectedPosition);
                if (selectedHolder != null && selectedPosition != pos) {
                    selectedHolder.imageView.setChecked(false);
                }


            }
        });
        gallery.setAdapter(thumbAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_image);
        loadingDialog = new LoadingDialog(this);
        setupTitleBar("车辆图片/视频", R.drawable.left_arrow, 0);
        // Must come before initGallery, which uses the bound gallery field.
        ButterKnife.bind(this);
        initGallery();

        Intent intent = getIntent();
        startIndex = CommonUtils.toIntOrMax(intent.getStringExtra("imgIndex"));

        // Registered before setupPager, so page changes made by its setCurrentItem also reach it.
        // Leaving page 0 pauses the video and returning to it resumes playback.
        vp_.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CarImagePageAdapter adapter = (CarImagePageAdapter) vp_.getAdapter();
                if (position != 0 && videoInfo != null) {
                    adapter.pauseVideo();
                } else if (position == 0) {
                    adapter.resumeVideo();
                }
                // Counts from 1, e.g. position 2 of 8 pages shows "3/8".
                tvCount.setText(position + 1 + "/" + vp_.getAdapter().getCount());
            }
        });

        // Read before setupPager, which needs it to build both adapters.
        videoInfo = (CarBaseInfo.VideoInfo) intent.getSerializableExtra("videoInfo");
        ArrayList<String> pics = intent.getStringArrayListExtra("list");
        if (pics != null) {
            setupPager(pics);
        } else {
            // Without a URL list the pictures come from the "baseInfo" extra, and only in this
            // case is the contact button shown.
            CarBaseInfo baseInfo = (CarBaseInfo) intent.getSerializableExtra("baseInfo");
            setupPager(Arrays.asList(baseInfo.getPicUrls()));

            TextView tvTel = (TextView) findViewById(R.id.tv_tel);
            tvTel.setVisibility(View.VISIBLE);
            tvTel.setOnClickListener(v -> openConsult(baseInfo, v));
        }

    }

    /**
     * 大图页面联系卖家
     */
    private void openConsult(CarBaseInfo baseInfo, View v) {
        // IM chat is used only when the online config allows IM and the car's IM status is 1;
        // otherwise the seller is contacted through CarDetailContactHelper using the loading
        // dialog.
        if (DataLoader.getOnlineInfo().showIM() && baseInfo.getImStatus() == 1) {
            new Tracker().putParam("来源", "车辆图片询底价").onEvent("进入聊天对话");
            ImChatSender.INSTANCE.startChat(baseInfo, this);
        } else {
            new Tracker().putParam("进入来源", "车辆图片区询底价").onEvent("联系卖家");
            CarDetailContactHelper.contactWithCallback(this, 1, baseInfo, loadingDialog);
        }
    }

    private void setupPager(List<String> pics) {
        CarImagePageAdapter adapter = new CarImagePageAdapter(this, videoInfo, pics);
        vp_.setAdapter(adapter);
        // E.g. 5 pictures and index 7 give index 0; the check uses the list before any video
        // thumbnail is added.
        if (startIndex >= pics.size()) {
            startIndex = 0;
        }
        if (videoInfo != null) {
            // Copies the list, since Arrays.asList in onCreate gives a fixed-size list that
            // rejects add; the video thumbnail goes first so thumbnail indexes match the pages.
            ArrayList<String> picsWithThumb = new ArrayList<>(pics);
            picsWithThumb.add(0, videoInfo.getThumbs());
            pics = picsWithThumb;
        }
        showGallery(pics, startIndex);
        updateSelection(startIndex);
        vp_.setCurrentItem(startIndex);
    }

    @Override
    @OnClick(R.id.btn_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @OnPageChange(R.id.vp)
    void onPageSelected(int position) {
        updateSelection(position);
    }

    private void updateSelection(int position) {
        if (thumbAdapter == null) {
            return;
        }
        thumbAdapter.getCheckedStates().set(position, true);
        ((LinearLayoutManager) gallery.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        int lastItemIndex = thumbAdapter.getItemCount() - 1;
        //可见的最后一个item
        int lastVisibleItemPosition = ((LinearLayoutManager) gallery.getLayoutManager()).findLastVisibleItemPosition();
        int previousPosition = thumbAdapter.getSelectedPosition();
        // Only for swipes, when the last end-of-strip page lies within the final three thumbnails;
        // e.g. with 10 thumbnails (last index 9) scrollIndex must be 7 or more.
        if (!thumbClicked && scrollIndex >= lastItemIndex - 2) {
            thumbAdapter.setSelectedPosition(position);
            thumbAdapter.getCheckedStates().set(previousPosition, false);
            thumbAdapter.updateCheckedState(position);
            CarImgThumbAdapter.ImageViewHolder currentHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(position);
            CarImgThumbAdapter.ImageViewHolder previousHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(scrollIndex);
            if (currentHolder != null) {
                currentHolder.imageView.setChecked(true);
            }
            if (previousHolder != null) {
                previousHolder.imageView.setChecked(false);
            }
        }

        // With the last thumbnail on screen the strip cannot bring the selection to the front, so
        // the selection is moved here and the position kept in scrollIndex.
        if (lastVisibleItemPosition == lastItemIndex) {
            scrollIndex = position;
            CarImgThumbAdapter.ImageViewHolder currentHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(position);
            CarImgThumbAdapter.ImageViewHolder previousHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(previousPosition);
            thumbAdapter.setSelectedPosition(position);
            thumbAdapter.updateCheckedState(position);
            thumbAdapter.getCheckedStates().set(previousPosition, false);

            if (currentHolder != null) {
                currentHolder.imageView.setChecked(true);
                if (previousHolder != null) {
                    previousHolder.imageView.setChecked(false);
                }
            }

        } else {
            scrollIndex = -1;
        }
        thumbClicked = false;
    }

    private void initGallery() {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        gallery.setLayoutManager(lm);
        gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recycled holders don't keep their check mark, so each visible one is re-synced
                // with the checked-state list, and a checked one becomes the selected position.
                int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                for (int i = first; i <= last; i++) {
                    CarImgThumbAdapter.ImageViewHolder vh = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(i);
                    if (vh != null) {
                        if (thumbAdapter.getCheckedStates().get(i)) {
                            vh.imageView.setChecked(true);
                            thumbAdapter.setSelectedPosition(i);
                            thumbAdapter.updateCheckedState(i);
                        } else {
                            vh.imageView.setChecked(false);
                            thumbAdapter.getCheckedStates().set(i, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the pager's video before teardown; the adapter is null if setupPager never ran.
        CarImagePageAdapter adapter = (CarImagePageAdapter) vp_.getAdapter();
        if (adapter != null) {
            adapter.releaseVideo();
        }
        super.onDestroy();
    }
}
