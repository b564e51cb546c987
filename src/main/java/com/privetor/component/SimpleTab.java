/*
 * A tab item inflated from tab_item that shows its selected state through text colour and an
 * underline. setCheck turns the text orange and shows the line, or applies the unchecked colour
 * and hides it.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class SimpleTab extends LinearLayout {

    private TextView textView;
    private View lineView;
    private int unCheckColor = 0xff666666;

    public SimpleTab(Context context) {
        this(context, null);
    }

    public SimpleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tab_item, this, true);
        lineView = findViewById(R.id.lineView);
        textView = (TextView) findViewById(R.id.text);
    }


    public String getText() {
        return textView.getText().toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        this.textView.setText(text);
    }


    /**
     * INVISIBLE keeps the underline's space, so the tab's height does not change between states.
     */
    public void setCheck(boolean check) {
        if (check) {
            textView.setTextColor(0xFFFF6600);
            lineView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(unCheckColor);
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

    /**
     * Sets the same text colours as setCheck, but the line is GONE in both branches, so the tab
     * loses the underline's space.
     */
    public void setLineVis(boolean check) {
        if (check) {
            textView.setTextColor(0xFFFF6600);
            lineView.setVisibility(View.GONE);
        } else {
            textView.setTextColor(unCheckColor);
            lineView.setVisibility(View.GONE);
        }
    }

    /**
     * Read only by later setCheck or setLineVis calls, so a tab already shown unchecked keeps its
     * old colour.
     */
    public void setUnCheckColor(int color) {
        this.unCheckColor = color;
    }
}
