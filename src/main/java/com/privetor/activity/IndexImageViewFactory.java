/*
 * Builds each ImageView the switcher swaps in, filling its parent; the switcher calls makeView for
 * its views, so every one shares these settings.
 */
package com.privetor.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Makes the full-size image views that IndexActivity's ImageSwitcher swaps between.
 */
class IndexImageViewFactory implements ViewSwitcher.ViewFactory {
	private final Context context;

	IndexImageViewFactory(Context context) {
		this.context = context;
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches the picture to the view's bounds without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
