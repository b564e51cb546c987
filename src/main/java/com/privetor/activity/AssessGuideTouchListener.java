package com.privetor.activity;

import android.view.MotionEvent;
import android.view.View;

import com.privetor.data.DataLoader;

/**
 * The first-visit guide of AssessResultActivity: a touch closes it and records "isFirstInto" as
 * "false", so it is not shown again.
 */
class AssessGuideTouchListener implements View.OnTouchListener {
    private final AssessResultActivity activity;

    AssessGuideTouchListener(AssessResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.rlGuid.setVisibility(View.GONE);
        DataLoader.getInstance(activity).save(activity, "isFirstInto", String.valueOf(false));
        return true;
    }
}
