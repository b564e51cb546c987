/*
 * Shows the pictures of one album folder in a grid with a checkbox on each, lets the user pick one
 * or several, previews them full screen in a pager, and writes the picked images to new files or
 * over a target file. onCreate builds the views, takes the selected and saved path lists from the
 * AlbumLoader singleton, copies the launch extras into static fields and asks the loader to
 * reload. loadHandler receives message 100 when loading ends and fills the grid. The grid
 * checkboxes and both preview modes read and change the shared selectedPaths list, and the finish
 * button starts a background save that closes the activity.
 */
package com.privetor.activity.comstoncamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.BottomActivity;
import com.privetor.activity.R;
import com.privetor.component.ZoomableViewPager;
import com.privetor.util.CommonUtils;
import com.privetor.util.ImageUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public class AlbumDetailActivity extends BottomActivity implements View.OnClickListener {

    GridView gridView;
    TextView finishButton;
    /**
     * The list returned by AlbumLoader; checkbox listeners and the selected-only preview read and
     * change it in place, and its size drives the bottom buttons.
     */
    List<String> selectedPaths;
    /**
     * Also taken from AlbumLoader; each finished save appends its new file path here, and the
     * activity closes when this list's size equals the selection's size.
     */
    List<String> savedPaths;
    /**
     * Static, so it outlives this activity; readIntentExtras overwrites it only for a non-zero
     * "index" extra, and a finish click resets it to 20.
     */
    public static int currentIndex = 20;
    /**
     * These statics keep their last values between launches because readIntentExtras replaces them
     * only when the matching extra is non-blank or non-zero; selectMode is compared with equals
     * below, so it must hold a value before any checkbox changes.
     */
    public static String selectMode;
    public static int maxSelectCount;
    public static String targetUrl;
    public static String folderName;
    ZoomableViewPager previewPager;
    /**
     * True while the pager is shown; both preview methods return early when it is set, so a second
     * tap cannot rebuild the pager during its animation.
     */
    private boolean previewing;
    private ImageUtils.DisplayOptions displayOptions;

    private LinearLayout loadingLayout;
    private ImageView progressBar;
    private Activity hostActivity;
    public final String modeSingle = "single";
    public final String modeReplace = "replace";
    public final String modeMultiple = "mutiple";
    List<AlbumLoader.ImageItem> currentImages = null;   //当前需要预览的图片数组
    /**
     * Stays null until loadHandler runs; showImages skips the adapter and button setup while it is
     * null.
     */
    List<AlbumLoader.ImageItem> folderImages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_detail);
        hostActivity = this;
        // The title is first set from the static folderName left by an earlier launch;
        // readIntentExtras replaces it once the new extra is read.
        initTitleBar2();
        initTitleBar();
        initViews();
        selectedPaths = AlbumLoader.getInstance(getApplicationContext()).getSelectedPaths();
        savedPaths = AlbumLoader.getInstance(getApplicationContext()).getAllPaths();
        readIntentExtras();
        AlbumLoader.getInstance(getApplicationContext()).setLoading(false);
    }

    public void initTitleBar() {
        // Placeholder options used by the two full-screen pager adapters; the grid adapter builds
        // its own copy.
        displayOptions = ImageUtils.DisplayOptionsFactory
                .forResource(R.drawable.pic_default_report);
    }

    private void initTitleBar2() {
        titleBar.setTitle(folderName);
        titleBar.initButtons();
        // The right button closes through the overridden finish, while the left one goes through
        // handleBack so that it first leaves an open preview.
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_ll);
        progressBar = (ImageView) findViewById(R.id.progress_bar);
        // The spinner keeps rotating until showImages hides loadingLayout.
        Animation roateAnimation = AnimationUtils.loadAnimation(this, R.anim.assess_loading);
        progressBar.startAnimation(roateAnimation);
        finishButton = (TextView) findViewById(R.id.album_finish);
        gridView = (GridView) findViewById(R.id.gridview);
        previewPager = (ZoomableViewPager) findViewById(R.id.albumviewpager);
        finishButton.setOnClickListener(this);
        findViewById(R.id.album_preview).setOnClickListener(this);
    }


    /**
     * Each extra replaces its static only when present: a blank string or a zero int keeps the
     * previous value, so a launch without "maxindex" reuses the last limit. It ends by asking
     * AlbumLoader to reload with loadHandler, which is what eventually fills the grid.
     */
    private void readIntentExtras() {
        if (!CommonUtils.isBlank(getIntent().getStringExtra("mode"))) {
            selectMode = getIntent().getStringExtra("mode");
        }
        if (getIntent().getIntExtra("maxindex", 0) != 0) {
            maxSelectCount = getIntent().getIntExtra("maxindex", 0);
        }
        if (getIntent().getIntExtra("index", 0) != 0) {
            currentIndex = getIntent().getIntExtra("index", 0);
        }
        if (!CommonUtils.isBlank(getIntent().getStringExtra("url"))) {
            targetUrl = getIntent().getStringExtra("url");
        }
        if (!CommonUtils.isBlank(getIntent().getStringExtra("foldername"))) {
            folderName = getIntent().getStringExtra("foldername");
            titleBar.setTitle(folderName);
        }
        AlbumLoader.getInstance(getApplicationContext()).reload(loadHandler);

    }

    /**
     * Created on the main thread while the activity is constructed, so the no-argument Handler
     * binds to the main looper and handleMessage may touch views. Only message 100 is acted on, as
     * the loader's signal that images are ready.
     */
    public Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                if (!CommonUtils.isBlank(folderName)) {
                    // A blank folderName skips this lookup and leaves folderImages null, which
                    // falls into the fallback below.
                    folderImages = AlbumLoader.getInstance(getApplicationContext()).getImagesInFolder(folderName);
                }
                // fall back to all pictures when the folder has none
                if (folderImages == null || folderImages.size() == 0) {
                    folderName = "所有图片";
                    folderImages = AlbumLoader.getInstance(getApplicationContext()).getImagesInFolder(folderName);
                }
                // Set again because the fallback may have changed folderName.
                titleBar.setTitle(folderName);
                showImages();
            }
        }
    };

    /**
     * Swaps the spinner for the grid, binds a new adapter over folderImages and styles both bottom
     * buttons from the selection count: with 2 picked and a limit of 9 the label reads 确定(2/9),
     * with none the finish button is disabled.
     */
    public void showImages() {
        loadingLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        if (folderImages != null) {
            currentImages = folderImages;
            AlbumGridAdapter adapter = new AlbumGridAdapter(this, folderImages);
            gridView.setAdapter(adapter);
            if (selectedPaths.size() > 0) {
                finishButton.setText("确定(" + selectedPaths.size() + "/" + maxSelectCount + ")");
                finishButton.setEnabled(true);
                finishButton.setBackgroundResource(R.drawable.album_finish);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_finish);

            } else {
                finishButton.setText("确定");
                finishButton.setEnabled(false);
                finishButton.setBackgroundResource(R.drawable.album_bg);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_bg);
            }
        }
    }

    /**
     * Adapter position of the checked picture in single or replace mode, or -1 when none; used to
     * uncheck that row when another picture is picked.
     */
    private int selectedPosition = -1;

    /**
     * Side of one square thumbnail: 50 dp is taken off the screen width and the rest split over
     * three columns, e.g. 1080 px at density 3 gives (1080 - 150) / 3 = 310 px.
     */
    public int getItemWidth() {
        DisplayMetrics screenMetric = UiHelper.getDisplayMetrics((Context) hostActivity);
        int margin = UiHelper.dpToPx((Context) hostActivity, 10 + 4 * 10);
        return (screenMetric.widthPixels - margin) / 3;
    }

    /**
     * Grid adapter over one image list: each row shows a thumbnail, a checkbox tagged with the
     * image URI and a mask frame, with child views cached in a ViewHolder.
     */
    public class AlbumGridAdapter extends BaseAdapter {

        int columnCount;
        List<AlbumLoader.ImageItem> images;
        ImageUtils.DisplayOptions displayOptions;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public AlbumGridAdapter(Context context, List<AlbumLoader.ImageItem> images) {
            this.images = images;
            this.displayOptions = ImageUtils.DisplayOptionsFactory
                    .forResource(R.drawable.pic_default_report);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public AlbumLoader.ImageItem getItemAt(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            ImageView thumbnail;
            CheckBox checkBox;
            FrameLayout maskLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their children stored in the holder; recycled rows
            // take the holder back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.simple_list_item, null);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.imageView);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                holder.maskLayout = (FrameLayout) convertView.findViewById(R.id.full_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CheckBox checkBox = holder.checkBox;
            // A fresh listener with this row's position replaces the one from the row's previous
            // binding, so a recycled checkbox reports the item it now shows.
            checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
            AlbumLoader.ImageItem item = images.get(position);
            ViewHolder finalHolder = holder;
            // The thumbnail is requested at the computed square size for both width and height.
            ImageUtils
                    .loadResized(item.getUri(), holder.thumbnail,
                            true, getItemWidth(), getItemWidth(), null, new ImageUtils.LoadCallback() {
                                @Override
                                public void onLoadEnd() {
                                    finalHolder.checkBox.setVisibility(View.GONE);
                                    finalHolder.thumbnail.setEnabled(false);
                                }

                                @Override
                                public void onLoadStart() {

                                }
                            });

            // Tag and listener must be set before setChecked, because setChecked fires
            // onCheckedChanged when the state flips and the listener reads the URI from the tag;
            // in multiple mode a re-bound checked row finds its URI already listed and adds
            // nothing.
            checkBox.setTag(item.getUri());
            checkBox.setChecked(selectedPaths.contains(item.getUri()));

            //点击查看大图
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preview starts at this position in currentImages, the same list this
                    // adapter shows.
                    showPreview(position);
                }
            });
            return convertView;
        }

    }

    /**
     * Keeps selectedPaths in step with one grid checkbox and refreshes the bottom buttons after
     * every change; the URI comes from the checkbox tag.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public CheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
            // Unchecking removes the URI if present; in single or replace mode the remembered
            // position is also forgotten.
            if (!b) {
                if (selectedPaths.contains(checkBox.getTag())) {
                    selectedPaths.remove(checkBox.getTag());
                    if (selectMode.equals(modeSingle) || selectMode.equals(modeReplace)) {
                        selectedPosition = -1;
                    }
                }
            } else {

                if (selectMode.equals(modeSingle) || selectMode.equals(modeReplace)) {
                    // only one picture may be selected: uncheck the previous one
                    selectedPaths.clear();
                    if (selectedPosition != -1) {
                        // Maps the remembered adapter position to a visible child: position 7 with
                        // first visible 3 gives child 4. An off-screen row yields null and is
                        // skipped, and a later bind reads the cleared list and shows it unchecked.
                        View view = gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                        if (view != null) {
                            CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkbox);
                            // This re-enters the listener with false; the cleared list no longer
                            // holds that URI, so only the buttons are refreshed.
                            checkBox1.setChecked(false);
                        }
                    }
                    selectedPosition = position;
                    selectedPaths.add((String) checkBox.getTag());
                } else {
                    // Multiple mode: a URI already in the list is not added twice.
                    if (!selectedPaths.contains(checkBox.getTag())) {
                        // The caller's limit is checked before the fixed cap of 8: with
                        // maxSelectCount 3 and 3 picked the first dialog appears, with
                        // maxSelectCount 9 and 8 picked the second one does.
                        if (selectedPaths.size() >= maxSelectCount) {
                            UiHelper.showConfirmDialog("", "您最多只能选择" + maxSelectCount + "张照片", true,
                                    "", "我知道了", hostActivity, new UiHelper.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            // Reverting the box re-enters this listener with false, which
                            // refreshes the buttons; the return skips a second refresh.
                            checkBox.setChecked(false);
                            return;
                        } else if (selectedPaths.size() >= 8) {
                            UiHelper.showConfirmDialog("", "单次最多选择8张图片", true,
                                    "", "我知道了", hostActivity, new UiHelper.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            checkBox.setChecked(false);
                            return;
                        }
                        selectedPaths.add((String) checkBox.getTag());
                    }
                }
            }

            if (selectedPaths.size() > 0) {
                finishButton.setText("确定(" + selectedPaths.size() + "/" + maxSelectCount + ")");
                finishButton.setEnabled(true);
                finishButton.setBackgroundResource(R.drawable.album_finish);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_finish);
            } else {
                finishButton.setText("确定");
                finishButton.setEnabled(false);
                finishButton.setBackgroundResource(R.drawable.album_bg);
                findViewById(R.id.album_preview).setBackgroundResource(R.drawable.album_bg);
            }
        }
    }

    /**
     * Keeps the title as current/total while paging, e.g. page index 0 of 5 shows 1/5.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            String titleStr = "";
            if (previewPager.getAdapter() != null) {
                titleStr = position + 1 + "/" + previewPager.getAdapter().getCount();
                titleBar.setTitle(titleStr);
            } else {
                titleBar.setTitle("0/0");
            }
        }
    };


    /**
     * Opens the pager over all images of the folder at the tapped index, then grows it from 0.9 to
     * 1 over 300 ms around the pager's centre in pixels and fades it from 0.1 to 1 over 200 ms;
     * AnimationSet(true) makes both share one interpolator.
     */
    private void showPreview(int index) {
        if (previewing) return;
        previewing = true;
        gridView.setVisibility(View.GONE);
        previewPager.setVisibility(View.VISIBLE);
        previewPager.setAdapter(new ALLLocalViewPagerAdapter(currentImages));
        previewPager.setCurrentItem(index);
        previewPager.setOnPageChangeListener(pageChangeListener);
        titleBar.setTitle((index + 1) + "/" + currentImages.size());
        titleBar.getRightButton().setText("");
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(.9f, 1.f, .9f, 1.f,
                previewPager.getWidth() / 2, previewPager.getHeight() / 2);
        scaleAnim.setDuration(300);
        animationSet.addAnimation(scaleAnim);
        AlphaAnimation alphaAnim = new AlphaAnimation(.1f, 1.f);
        alphaAnim.setDuration(200);
        animationSet.addAnimation(alphaAnim);
        previewPager.startAnimation(animationSet);
    }

    /**
     * Like showPreview but pages over the selected paths starting at the first; with nothing
     * selected it only shows a toast and the grid stays.
     */
    private void showSelectedPreview() {
        if (selectedPaths.size() == 0) {
            showToast("请选择照片");
            return;
        }
        if (previewing) return;
        previewing = true;
        gridView.setVisibility(View.GONE);
        previewPager.setVisibility(View.VISIBLE);
        previewPager.setAdapter(new LocalViewPagerAdapter(selectedPaths));
        previewPager.setCurrentItem(0);
        previewPager.setOnPageChangeListener(pageChangeListener);
        titleBar.setTitle("1/" + selectedPaths.size());
        titleBar.getRightButton().setText("");
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(.9f, 1.f, .9f, 1.f,
                previewPager.getWidth() / 2, previewPager.getHeight() / 2);
        scaleAnim.setDuration(300);
        animationSet.addAnimation(scaleAnim);
        AlphaAnimation alphaAnim = new AlphaAnimation(.1f, 1.f);
        alphaAnim.setDuration(200);
        animationSet.addAnimation(alphaAnim);
        previewPager.startAnimation(animationSet);
    }

    /**
     * Returns to the grid, clears the previewing guard and plays the reverse animation; notifying
     * the grid adapter rebinds visible rows so the checkboxes match selectedPaths after changes
     * made elsewhere.
     */
    private void hidePreview() {
        previewing = false;
        previewPager.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.f, .9f, 1.f, .9f,
                previewPager.getWidth() / 2, previewPager.getHeight() / 2);
        scaleAnim.setDuration(200);
        animationSet.addAnimation(scaleAnim);
        AlphaAnimation alphaAnim = new AlphaAnimation(1.f, .0f);
        alphaAnim.setDuration(200);
        animationSet.addAnimation(alphaAnim);
        previewPager.startAnimation(animationSet);
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Finish resets the static currentIndex to 20 before starting the save; preview opens the
        // selected-only pager.
        if (id == R.id.album_finish) {
            showToast("处理图像中");
            currentIndex = 20;
            saveSelectedImages();
        } else if (id == R.id.album_preview) {
            showSelectedPreview();
        }
    }

    /**
     * Runs on a pool thread because Picasso's blocking get() must not be called on the main
     * thread. Each selected URI is loaded into a Bitmap and written at quality 50: in replace mode
     * with a target URL over that file, after which the activity finishes; otherwise to a new path
     * from PhotoUtils that is recorded in savedPaths.
     */
    public void saveSelectedImages() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                for (String path : selectedPaths) {
                    Uri sourceUri = Uri.parse(path);
                    try {
                        Bitmap b = Picasso.with(getApplication()).load(sourceUri).get();
                        // replace mode overwrites the given file
                        if (!CommonUtils.isBlank(targetUrl) && selectMode.equals("replace")) {
                            PhotoUtils.saveBitmap(b, targetUrl, 50);
                            AlbumDetailActivity.this.finish();
                            continue;
                        }

                        String photoPath = PhotoUtils.newPhotoPath(hostActivity);
                        // Once savedPaths reaches the selection size the activity closes, e.g.
                        // with 3 picks and savedPaths empty at the start the third save triggers
                        // finish.
                        ThreadPoolUtils.submitAndGet(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                PhotoUtils.saveBitmap(b, photoPath, 50);
                                savedPaths.add(photoPath);
                                if (savedPaths.size() == selectedPaths.size()) {
                                    AlbumDetailActivity.this.finish();
                                }
                                return null;
                            }
                        });

                    } catch (IOException e) {
                        // The failure toast is posted to the main looper because this code runs on
                        // a worker thread; the loop then continues with the next path.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("获取图像失败，请重新选择");
                            }
                        });

                    }

                }

            }
        });

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back first leaves the preview and restores the folder title; only from the grid does it
     * close the activity.
     */
    public void handleBack() {
        if (previewPager.getVisibility() == View.VISIBLE) {
            titleBar.setTitle(folderName);
            hidePreview();
        } else {
            finish();
        }
    }

    /**
     * Pager over the folder's image items; each page inflates a preview layout and loads the full
     * image into it with the activity's placeholder options.
     */
    public class ALLLocalViewPagerAdapter extends PagerAdapter {

        private List<AlbumLoader.ImageItem> images;

        public ALLLocalViewPagerAdapter(List<AlbumLoader.ImageItem> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = View.inflate(hostActivity, R.layout.preview_imgaeview, null);
            container.addView(view);
            assert view != null;
            final ImageView thumb = (ImageView) view.findViewById(
                    R.id.pre_img);

            ImageUtils.load(images.get(position).getUri(), thumb, AlbumDetailActivity.this.displayOptions, new ImageUtils.LoadCallback() {

                @Override
                public void onLoadStart() {
                    thumb.setVisibility(View.VISIBLE);
                    // When a load starts the image view is shown and raised above its siblings in
                    // the page layout.
                    thumb.getParent().bringChildToFront(thumb);
                }

                @Override
                public void onLoadEnd() {
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
         * keeping the old views.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }
    }

    /**
     * Same page logic as the adapter above, but over the selected path strings.
     */
    public class LocalViewPagerAdapter extends PagerAdapter {

        private List<String> paths;

        public LocalViewPagerAdapter(List<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = View.inflate(hostActivity, R.layout.preview_imgaeview, null);
            container.addView(view);
            assert view != null;
            final ImageView thumb = (ImageView) view.findViewById(
                    R.id.pre_img);

            ImageUtils.load(paths.get(position), thumb, AlbumDetailActivity.this.displayOptions, new ImageUtils.LoadCallback() {
                @Override
                public void onLoadStart() {
                    thumb.setVisibility(View.VISIBLE);
                    thumb.getParent().bringChildToFront(thumb);
                }

                @Override
                public void onLoadEnd() {
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Every exit goes through here and reports RESULT_OK with an empty Intent; the picked and
     * saved paths are left in the AlbumLoader lists, not in the result.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        AlbumDetailActivity.super.finish();
    }
}
