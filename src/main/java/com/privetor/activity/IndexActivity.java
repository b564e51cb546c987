/*
 * Runs a three-page swipe-through guide. onCreate hides the start button, then setupViews builds
 * the image switcher and one indicator dot per image. onTouchEvent compares where a touch went
 * down and where it lifted, and moves one page back or forward through switchPage. switchPage
 * plays animations that match the direction, shows the start button only on the last page and
 * repaints the dots. currentIndex is the state that the switcher, the dots and the button all
 * follow.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class IndexActivity extends BaseActivity {
	private ImageSwitcher imageSwitcher;
	private ImageView[] imageDots;
	private int currentIndex = 0;
	private int[] imageResIds = { R.drawable.index1, R.drawable.index2, R.drawable.index3 };
	private TextView startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		startButton = (TextView) findViewById(R.id.index_start_btn);
		// Hidden until the last page is reached; switchPage is what reveals it.
		startButton.setVisibility(View.GONE);
		startButton.setOnClickListener(new IndexStartClickListener(this));
		setupViews();
	}

	private void setupViews() {
		imageSwitcher = (ImageSwitcher) findViewById(R.id.index_image_switch);
		// The factory has to be set before setImageResource below, because the switcher needs
		// views from it to show the first image.
		imageSwitcher.setFactory(new IndexImageViewFactory(this));

		// 管理导航图
		LinearLayout layout = (LinearLayout) findViewById(R.id.index_page_nav_layout);
		imageSwitcher.setImageResource(imageResIds[currentIndex]);

		// One dot per image, so a dot's index always matches the page index.
		imageDots = new ImageView[imageResIds.length];
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageDots[i] = imageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Layout margins are in pixels, so this gives 8 px on each side.
			layoutParams.rightMargin = 8;
			layoutParams.leftMargin = 8;
			imageView.setBackgroundResource(R.drawable.page_setting);
			layout.addView(imageView, layoutParams);
		}

		// Runs only after every dot exists, so dot 0 can be marked selected.
		updateDots(currentIndex);
	}

	private void switchPage(Boolean left) {
		if (left) {
			if (currentIndex > 0) {
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.last_image_in));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.last_image_out));
				// Pre-decrement moves the index before the lookup; from index 2 this shows
				// imageResIds[1].
				imageSwitcher.setImageResource(imageResIds[--currentIndex]);
			}
		} else {
			if (currentIndex < imageResIds.length - 1) {
				imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.next_image_in));
				imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.next_image_out));
				imageSwitcher.setImageResource(imageResIds[++currentIndex]);
			}
		}

		// With three images the button shows only at index 2. This check runs even when the swipe
		// was ignored at either end.
		if (currentIndex == imageResIds.length - 1) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.GONE);
		}

		updateDots(currentIndex);
	}

	/**
	 * The parameter shadows the field; both callers pass the field itself.
	 */
	private void updateDots(int currentIndex) {
		for (int i = 0; i < imageDots.length; i++) {
			if (i == currentIndex) {
				imageDots[i].setBackgroundResource(R.drawable.page_setting_selected);
			} else {
				imageDots[i].setBackgroundResource(R.drawable.page_setting_unselected);
			}
		}
	}

	/**
	 * Set on ACTION_DOWN and read on the matching ACTION_UP.
	 */
	private int touchStartX;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchStartX = Float.valueOf(event.getX()).intValue();
			break;
		case MotionEvent.ACTION_UP:
			// 向右滑动显示上一页，否则显示下一页
			int touchEndX = Float.valueOf(event.getX()).intValue();
			// Down at 100 and up at 300 gives -200, a rightward swipe, so the previous page shows.
			// A tap with no movement gives 0 and goes to the next page.
			if ((touchStartX - touchEndX) < 0) {
				switchPage(true);
			} else {
				switchPage(false);
			}
			break;
		}
		// Every event is consumed, including ACTION_DOWN, which is what lets this view receive the
		// later ACTION_UP.
		return true;

	}
}
