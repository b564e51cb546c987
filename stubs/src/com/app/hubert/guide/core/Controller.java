// Stand-in for NewbieGuide (com.app.hubert.guide.core.Controller): puts the guide's pages one after another over
// the activity's content and takes them off again; remembers in SharedPreferences which labels were shown.
package com.app.hubert.guide.core;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Builder builder;
    private final SharedPreferences prefs;
    private FrameLayout layout;
    private int current = -1;

    Controller(Builder builder) {
        this.builder = builder;
        prefs = builder.activity.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE);
    }

    void show() {
        // A guide shows at most once per label here; the library's Builder also offers alwaysShow
        // and a showCounts limit, which this stub lacks.
        if (prefs.getInt(builder.label, 0) > 0 || builder.guidePages.isEmpty()) {
            return;
        }
        final ViewGroup content = builder.activity.findViewById(android.R.id.content);
        content.post(new Runnable() {
            @Override
            public void run() {
                if (builder.activity.isFinishing()) {
                    return;
                }
                prefs.edit().putInt(builder.label, prefs.getInt(builder.label, 0) + 1).apply();
                layout = new FrameLayout(builder.activity);
                layout.setClickable(true);
                // A fixed dim colour with nothing cut out; the library draws each page's own
                // background colour and leaves the page's highlighted views visible through it.
                layout.setBackgroundColor(0xB2000000);
                content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (builder.onGuideChangedListener != null) {
                    builder.onGuideChangedListener.onShowed(Controller.this);
                }
                showNextPage();
            }
        });
    }

    private void showNextPage() {
        current++;
        if (current >= builder.guidePages.size()) {
            remove();
            return;
        }
        GuidePage page = builder.guidePages.get(current);
        layout.removeAllViews();
        View view = LayoutInflater.from(builder.activity).inflate(page.getLayoutResId(), layout, false);
        layout.addView(view);
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        };
        layout.setOnClickListener(page.isEverywhereCancelable() ? next : null);
        layout.setClickable(true);
        for (int id : page.getClickToDismissIds()) {
            View target = view.findViewById(id);
            if (target != null) {
                target.setOnClickListener(next);
            }
        }
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
        }
    }

    /** Takes the whole guide off the screen. */
    public void remove() {
        if (layout == null || layout.getParent() == null) {
            return;
        }
        ((ViewGroup) layout.getParent()).removeView(layout);
        if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }
}
