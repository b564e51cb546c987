package com.privetor.activity;

import android.app.Activity;
import android.view.View;

/**
 * The start button of IndexActivity: reports RESULT_OK to the caller and closes the intro.
 */
class IndexStartClickListener implements View.OnClickListener {
	private final IndexActivity activity;

	IndexStartClickListener(IndexActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
