/*
 * Shows a horizontally swipeable set of images loaded from URL strings, with a page counter in the
 * bottom-right corner, an optional hint label in the bottom-left and a fixed band across the top.
 * setList builds one ImageView per URL in two parallel lists, then hands the views to a
 * ViewPagerAdapter. The adapter loads each page's image by that page's index into the URL list. A
 * page-change listener registered in initView keeps the counter text in step with the selected
 * page, and clicks on a page are forwarded to the listener given to setItemClick.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetor.activity.R;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageSwichView extends RelativeLayout {

    Context context;
    TextView pageNumberText;
    TextView hintText;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    /**
     * Kept index-aligned with imageViews: entry i is the URL loaded into view i.
     */
    List<String> imageUrls = new ArrayList<>();
    ArrayList<ImageView> imageViews = new ArrayList<>();
    OnItemClickListener itemClickListener;

    public ImageSwichView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageSwichView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Children are added in this order so that later ones draw on top: the pager at the bottom,
     * then the counter, the top band and the hint label.
     */
    void initView(Context context) {
        this.context = context;
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.ImageSwichView_viewpagerID);
        RelativeLayout.LayoutParams viewPagerParam = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(viewPager, viewPagerParam);

        pageNumberText = new TextView(context);
        pageNumberText.setTextColor(getResources().getColor(R.color.white));
        // Sized in dip here, while hintText uses the single-argument setTextSize, which is in sp.
        pageNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        pageNumberText.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_num_back));
        RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        para1.addRule(ALIGN_PARENT_BOTTOM);
        para1.addRule(ALIGN_PARENT_RIGHT);
        para1.setMargins(0, 0, UiHelper.dpToPx(context, 16),  UiHelper.dpToPx(context,16));
        pageNumberText.setGravity(Gravity.CENTER);
        pageNumberText.setPadding(UiHelper.dpToPx(context, 10),
                UiHelper.dpToPx(context, 5),
                UiHelper.dpToPx(context, 10),
                UiHelper.dpToPx(context, 5));
        addView(pageNumberText, para1);
        pageNumberText.setVisibility(View.GONE);

        // With no layout rules, RelativeLayout places this 50dp band at the top, stretched across
        // the full width and drawn over the pager.
        View backView = new View(context);
        LayoutParams backViewPara = new LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 50));
        backView.setBackgroundResource(R.drawable.shape_car_detail_top_background);
        addView(backView, backViewPara);

        hintText = new TextView(context);
        hintText.setVisibility(GONE);
        hintText.setTextColor(getResources().getColor(R.color.white));
        hintText.setTextSize(12);
        hintText.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_num_back));
        RelativeLayout.LayoutParams hintTextPara = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintTextPara.addRule(ALIGN_PARENT_BOTTOM);
        hintTextPara.setMargins(UiHelper.dpToPx(context, 20), 0, 0,  UiHelper.dpToPx(context, 20));
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(UiHelper.dpToPx(context, 10),
                UiHelper.dpToPx(context, 5),
                UiHelper.dpToPx(context, 10),
                UiHelper.dpToPx(context, 5));
        addView(hintText, hintTextPara);
        hintText.setVisibility(GONE);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the third of five pages shows "3/5".
                pageNumberText.setText(position + 1 + "/" + imageUrls.size());
            }
        });
    }

    public void addOnPageChangeListener(ViewPager.SimpleOnPageChangeListener listener){
        viewPager.addOnPageChangeListener(listener);
    }

    public void setHintText(String s){
        hintText.setVisibility(VISIBLE);
        hintText.setText(s);
    }

    public ArrayList<String> getList() {
        // Returns the live URL list, so changes made by the caller also change what the adapter
        // loads.
        return (ArrayList<String>) imageUrls;
    }

    /**
     * Appends to the existing lists rather than replacing them, so each call adds pages after the
     * ones already present.
     */
    public void setList(String[] list) {
        for (int i = 0; i < list.length; i++) {
            imageUrls.add(list[i]);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            // The view's index in imageViews is copied so each click listener reports its own page.
            int position = imageViews.size() - 1;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                }
            });
        }
        // With no URLs, one blank entry and one view are still added so the pager shows a single
        // page; that view has no click listener and the counter stays hidden.
        if (imageUrls.size() == 0) {
            pageNumberText.setVisibility(GONE);
            imageUrls.add("");
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
        } else {
            // Set directly because onPageSelected does not fire for the page shown first.
            pageNumberText.setText("1/" + imageUrls.size());
            pageNumberText.setVisibility(VISIBLE);
        }
        pagerAdapter = new ViewPagerAdapter(context, imageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    public void setItemClick(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Serves the ready-made ImageViews as pages; each view object is also the page key returned to
     * ViewPager.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ImageView> images = null;
        private HashMap<Integer, ImageView> imageMap = null;

        public ViewPagerAdapter(Context context, ArrayList<ImageView> images) {
            this.context = context;
            this.images = images;
            imageMap = new HashMap<Integer, ImageView>();
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Looks up the image URL in the outer imageUrls by the same position, which is correct
            // only while both lists stay aligned.
            final ImageView img = images.get(position);
            ((ViewPager) container).addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageLoader.with(img)
                    .placeholder(R.drawable.home_banner_default)
                    .error(R.drawable.home_banner_default)
                    .load(imageUrls.get(position));
            return img;
        }

        /**
         * Removes only the view from the pager; it stays in images and is added again when the
         * page comes back into range.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager drop and rebuild every page whenever the
            // adapter data changes.
            return POSITION_NONE;
        }

    }
}
