/*
 * A selectable tab built from item_topic_detail_tab, which must contain a view with id lineView
 * and a TextView with id text. setCheck colours the text orange and shows the underline, or
 * restores the unchecked colour and hides it.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class TopicDetailSimpleTab extends LinearLayout {

    private TextView textView;
    private View lineView;
    private int unCheckColor = 0xff666666;

    public TopicDetailSimpleTab(Context context) {
        this(context, null);
    }

    public TopicDetailSimpleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_topic_detail_tab, this, true);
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


    public void setCheck(boolean check) {
        if (check) {
            textView.setTextColor(0xFFFF6600);
            lineView.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(unCheckColor);
            // INVISIBLE keeps the underline's space. setLineVis instead removes the underline with
            // GONE in both branches and changes only the text colour.
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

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
     * Takes effect on the next setCheck or setLineVis call; the current colour is not repainted.
     */
    public void setUnCheckColor(int color) {
        this.unCheckColor = color;
    }
}
