/*
 * Switches among a reload panel, a no-data placeholder and a line chart in the same way as the bar
 * chart version, driven by setPrices: null shows reload, empty shows no-data, non-empty shows the
 * chart and passes the items to it. The chart is added last, so it is drawn on top, and getChart
 * exposes it for direct setup.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privetor.activity.R;

import java.util.List;

public class NoItemLineChartView extends FrameLayout {
    private View noDataView;
    private ViewGroup reloadView;
    private LineChartView chart;


    public NoItemLineChartView(Context context) {
        this(context, null);
    }

    public NoItemLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoItemLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reloadView = (ViewGroup) inflate(context, R.layout.chart_reload, null);
        addView(reloadView);
        noDataView = inflate(context, R.layout.chart_no, null);
        addView(noDataView);
        // The chart is built with this frame's attribute set, so XML attributes on this view also
        // configure the chart.
        chart=new LineChartView(getContext(),attrs);
        addView(chart);
        // Starts in the reload state until setPrices is called.
        showOnlyView(reloadView);
    }

    public LineChartView getChart() {
        return chart;
    }

    /**
     * Unlike the bar chart version, no animation is started here.
     */
    public void setPrices(List<LineChartView.ItemInfo> prices) {
        if (prices == null) {
            showOnlyView(reloadView);
        } else {
            if (prices.size() == 0) {
                showOnlyView(noDataView);
            } else {
                showOnlyView(chart);
                chart.setPrices(prices);
            }
        }
    }

    /**
     * Hidden children are INVISIBLE, not GONE, so they still count when the frame is measured.
     */
    private void showOnlyView(View view) {
        if (reloadView == view) {
            reloadView.setVisibility(VISIBLE);
        } else {
            reloadView.setVisibility(INVISIBLE);
        }
        if (chart == view) {
            chart.setVisibility(VISIBLE);
        } else {
            chart.setVisibility(INVISIBLE);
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

}
