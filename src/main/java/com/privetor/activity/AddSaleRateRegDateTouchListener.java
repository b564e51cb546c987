package com.privetor.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.privetor.data.Constant;

/**
 * The registration-date row of AddSaleRateActivity: a tap opens the date picker (result REQUEST_DATE)
 * within the years of the chosen model, so a model comes first.
 */
class AddSaleRateRegDateTouchListener implements View.OnTouchListener {
    private final AddSaleRateActivity activity;

    AddSaleRateRegDateTouchListener(AddSaleRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (activity.mModelId == 0) {
            activity.showToast("请先选择车型");
            return true;
        }
        Intent intent = new Intent(activity, DateActivity.class);
        if (activity.mMinRegYear > 0 && activity.mMaxRegYear >= activity.mMinRegYear) {
            intent.putExtra("minRegYear", activity.mMinRegYear);
            intent.putExtra("maxRegYear", activity.mMaxRegYear);
        }
        intent.putExtra("title", "选择上牌时间");
        activity.startActivityForResult(intent, Constant.REQUEST_DATE);
        return true;
    }
}
