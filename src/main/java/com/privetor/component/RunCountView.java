/*
 * Shows a number as a row of digit cells with thousands separators and can roll each cell to a new
 * digit. toDigits splits a value into digits, least significant first. setNumber writes those
 * digits straight into the cells, while animateNumber rolls them. Both fill the inflated container
 * from its last child backwards and put a comma in every fourth slot. Each digit cell is a
 * FrameLayout with two TextViews, tv1 and tv2, which take turns as the visible digit. Rolling
 * steps are queued on the Handler the caller passes in.
 */
package com.privetor.component;

import com.privetor.util.CommonUtils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class RunCountView extends FrameLayout {
    private String type;
    //文字颜色
    private int textColor = 0xFFFF6600;
    //滚动所用的时间
    private int rollTime = 400;
    private int textSize = 36;

    private LinearLayout container;

    public RunCountView(Context context) {
        this(context, null);
    }

    public RunCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RunCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Later code reads children by index, so the order of children in run_count_view decides
        // which slot holds which digit or comma.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.run_count_view, null);
        addView(container);
    }

    public int getRollTime() {
        return rollTime;
    }

    public void setRollTime(int rollTime) {
        this.rollTime = rollTime;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Comma TextViews are not FrameLayouts and are skipped. Both TextViews of each cell are
        // resized so the sliding pair stays matched.
        for (int count = 0; count < container.getChildCount(); count++) {
            if (!(container.getChildAt(count) instanceof FrameLayout)) continue;
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(count);
            TextView tv1 = (TextView) frameLayout.findViewById(R.id.tv1);
            tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            TextView tv2 = (TextView) frameLayout.findViewById(R.id.tv2);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int count = 0; count < container.getChildCount(); count++) {
            if (!(container.getChildAt(count) instanceof FrameLayout)) continue;
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(count);
            TextView tv1 = (TextView) frameLayout.findViewById(R.id.tv1);
            tv1.setTextColor(textColor);
            TextView tv2 = (TextView) frameLayout.findViewById(R.id.tv2);
            tv2.setTextColor(textColor);
        }
    }

    /**
     * 将数字分解成各位列表
     */
    public static List<Long> toDigits(long number) {
        // Digits come out least significant first, so 1234 gives [4, 3, 2, 1]. Zero and negative
        // numbers give an empty list, because the loop runs only while the value is at least 1.
        List<Long> result = new ArrayList<Long>();
        for (; number >= 1; number = number / 10) {
            result.add(number % 10);
        }
        return result;
    }

    public void setNumber(List<Long> digits) {
        int size = digits.size();
        // mod counts comma slots: 4–6 digits get one, 7–9 get two, and 10 or more get three.
        int mod = 0;
        if (size > 3 && size < 7) {
            mod = 1;
        }
        if (size > 6 && size < 10) {
            mod = 2;
        }
        if (size > 9) {
            mod = 3;
        }
        // count walks display slots from the right and digitCount walks digits. A comma slot
        // (count 3, 7 or 11) decrements digitCount so the loop's increment stays on the same
        // digit. For 1234, slots 0–2 take 4, 3, 2, slot 3 is a comma and slot 4 takes 1.
        for (int count = 0, digitCount = 0; count < size+mod; count++, digitCount++) {
            switch (mod) {
                case 1:
                    if (count == 3) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
                case 2:
                    if (count == 3 || count == 7) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
                case 3:
                    if (count == 3 || count == 7 || count == 11) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
            }
            // Slot count maps to child 12 - count, so ten digits plus three commas reach child 0.
            // Only tv1 is written, so no animation runs.
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(12 - count);
            TextView tv1 = (TextView) frameLayout.findViewById(R.id.tv1);
            tv1.setText(digits.get(digitCount).toString());
        }
    }
    public void animateNumber(List<Long> digits,final Handler handler) {
        int size=digits.size();
        int mod = 0;
        if (size > 3 && size < 7) {
            mod = 1;
        }
        if (size > 6 && size < 10) {
            mod = 2;
        }
        if (size > 9) {
            mod = 3;
        }
        for (int count = 0, digitCount = 0; count < size+mod; count++, digitCount++) {
            switch (mod) {
                case 1:
                    if (count == 3) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
                case 2:
                    if (count == 3 || count == 7) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
                case 3:
                    if (count == 3 || count == 7 || count == 11) {
                        setComma(count);
                        digitCount--;
                        continue;
                    }
                    break;
            }
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(12 - count);
            // Lower-order digits roll longer. With the default 400 ms, the ones digit gets 400 +
            // 12 * 200 = 2800 ms, while slot 4 gets 2000 ms.
            animateDigit(frameLayout,digits.get(digitCount),rollTime+(12-count)*200,handler);
        }
    }
    private void setComma(int position) {
        TextView textView = (TextView) container.getChildAt(12 - position);
        textView.setVisibility(VISIBLE);
    }

    private void animateDigit(final FrameLayout fl, long number, int rollTime, final Handler handler) {
        final TextView tv1 = (TextView) fl.findViewById(R.id.tv1);
        final TextView tv2 = (TextView) fl.findViewById(R.id.tv2);
        tv1.setVisibility(VISIBLE);
        tv2.setVisibility(VISIBLE);
        long before;
        // The view with the greater Y is taken as the digit on show, because each step slides the
        // other view up and out. Its text is the starting digit.
        if (tv1.getY() >= tv2.getY()) {
            before = CommonUtils.toInt(tv1.getText().toString());
        } else {
            before = CommonUtils.toInt(tv2.getText().toString());
        }
        // The roll always goes upward, wrapping through 9 to 0. From 7 to 3 the target becomes 13,
        // giving the steps 8, 9, 0, 1, 2, 3. An equal target makes a full ten-step turn.
        if (number <= before) number += 10;
        // The duration is split evenly: 2800 ms over six steps gives 466 ms per slide, and step k
        // is posted k * 466 ms after the call.
        final long tempRollTime = rollTime / (number - before);
        for (int count = 0; ++before <= number; count++) {
            final int last = (int) before % 10;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs when the step fires, so successive steps alternate which view
                    // slides out and which receives the new digit.
                    if (tv1.getY() >= tv2.getY()) {
                        YoYo.with(Techniques.SlideOutUp).duration(tempRollTime).playOn(tv1);
                        tv2.setText(last + "");
                        YoYo.with(Techniques.SlideInUp).duration(tempRollTime).playOn(tv2);
                    } else {
                        YoYo.with(Techniques.SlideOutUp).duration(tempRollTime).playOn(tv2);
                        tv1.setText(last + "");
                        YoYo.with(Techniques.SlideInUp).duration(tempRollTime).playOn(tv1);
                    }
                }
            }, count * tempRollTime);
        }
    }
}
