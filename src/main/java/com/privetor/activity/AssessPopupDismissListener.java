package com.privetor.activity;

import android.widget.PopupWindow;

/**
 * The "more" pop-up of AssessResultActivity closed: its entry loses the active colour and arrow
 * that onClick gave it.
 */
class AssessPopupDismissListener implements PopupWindow.OnDismissListener {
    private final AssessResultActivity activity;

    AssessPopupDismissListener(AssessResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.sellText.setTextColor(activity.getResources().getColor(R.color.c1));
        activity.arrowView.setImageResource(R.drawable.nav_arrow_down);
    }
}
