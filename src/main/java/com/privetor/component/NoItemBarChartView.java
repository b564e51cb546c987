/*
 * Shows one of three stacked children, a no-data placeholder, a bar chart and a reload panel,
 * chosen by what setData receives. A null list shows the reload panel, an empty list shows the
 * placeholder, and a non-empty list shows the chart, passes it the items and starts its animation.
 * The view starts in the reload state. The animation methods and release simply forward to the
 * inner chart.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetor.activity.R;

import java.util.List;

public class NoItemBarChartView extends FrameLayout {
    private View noDataView;
    private ViewGroup reloadView;
    private BarChartView barChart;


    public NoItemBarChartView(Context context) {
        this(context, null);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemBarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noDataView = inflate(context, R.layout.chart_no, null);
        addView(noDataView);
        // The chart gets this frame's own attribute set, so attributes written on this view in XML
        // also reach the chart.
        barChart=new BarChartView(getContext(),attrs);
        addView(barChart);
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);
        addView(reloadView);
        // Until setData is called, the reload panel is the only one shown.
        showOnlyView(reloadView);
    }

    /**
     * Hidden children become INVISIBLE, not GONE, so they still take part in measuring the frame's
     * size.
     */
    private void showOnlyView(View view) {
        if (reloadView == view) {
            reloadView.setVisibility(VISIBLE);
        } else {
            reloadView.setVisibility(INVISIBLE);
        }
        if (barChart == view) {
            barChart.setVisibility(VISIBLE);
        } else {
            barChart.setVisibility(INVISIBLE);
        }
        if (noDataView == view) {
            noDataView.setVisibility(VISIBLE);
        } else {
            noDataView.setVisibility(INVISIBLE);
        }
    }

    public void setReloadClick(OnClickListener listener) {
        reloadView.setOnClickListener(listener);
    }

    public void setData(List<BarChartView.BarChartItem> prices) {
        // For example, null gives the reload panel, an empty list gives the placeholder, and a
        // list of three items gives the chart with those three bars.
        if (prices == null) {
            showOnlyView(reloadView);
        } else {
            if (prices.size() == 0) {
                showOnlyView(noDataView);
            } else {
                showOnlyView(barChart);
                barChart.setData(prices);
                playAnimation();
            }
        }
    }

    public void playAnimation() {
        barChart.playAnimation();
    }

    public void setAnimationDuration(long duration) {
        barChart.setAnimationDuration(duration);
    }

    public void stopAnimation() {
        barChart.stopAnimation();
    }

    public void release() {
        // Calls the chart's detach hook directly rather than waiting for the view to leave the
        // window.
        barChart.onDetachedFromWindow();
    }

}
