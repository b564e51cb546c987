/*
 * Binds a fragment's view fields to views found by id in an inflated layout, and clears them again
 * on unbind. The constructor looks up each id under the given source view, checks that the view
 * has the stated class, and assigns it to the matching field of the target. unbind nulls the same
 * fields and drops the target reference. The constructor must run before unbind, and unbind works
 * once per instance: a second call finds the target already null and throws.
 */
package com.privetor.fragment.accuratedingjia;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privetor.activity.R;
import com.privetor.component.DrawableTextView;
import com.privetor.component.NoItemBarChartView;
import com.privetor.component.NoItemLineChartView;
import com.privetor.component.NoScrollListView;
import com.privetor.component.SimpleTab;
import com.ralrevel.toc.module.assess.MileWarnTipView;

/**
 * Implements Butter Knife's Unbinder so the owner can keep this object and release the views when
 * they are no longer needed.
 */
public class AccuratePriceFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment from construction until unbind; unbind uses its null value to tell that
     * it has already run.
     */
    private AccuratePriceFragment target;

    /**
     * Every lookup searches under source, so source must be the root of the fragment's layout. The
     * string argument is the description Butter Knife puts in the exception when a view is missing
     * or has another class.
     */
    @UiThread
    public AccuratePriceFragment_ViewBinding(AccuratePriceFragment target, View source) {
        this.target = target;
        // The ids must match views in the inflated layout, or the required lookup fails.
        target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tvModelName'", TextView.class);
        target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
        target.tvRegTime = Utils.findRequiredViewAsType(source, R.id.tv_reg_time, "field 'tvRegTime'", TextView.class);
        target.tvMile = Utils.findRequiredViewAsType(source, R.id.tv_mile, "field 'tvMile'", TextView.class);
        target.tvPaifang = Utils.findRequiredViewAsType(source, R.id.tv_paifang, "field 'tvPaifang'", TextView.class);
        target.tvProductionDate = Utils.findRequiredViewAsType(source, R.id.tv_production_date, "field 'tvProductionDate'", TextView.class);
        target.tvColor = Utils.findRequiredViewAsType(source, R.id.tv_color, "field 'tvColor'", TextView.class);
        target.tvUserCount = Utils.findRequiredViewAsType(source, R.id.tv_user_count, "field 'tvUserCount'", TextView.class);
        target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
        target.tvGuidePrice = Utils.findRequiredViewAsType(source, R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
        // The class argument must match the declared type of the field, because the found view is
        // cast to it; here the field is a RelativeLayout, not a TextView.
        target.rlNewCar = Utils.findRequiredViewAsType(source, R.id.rl_new_car, "field 'rlNewCar'", RelativeLayout.class);
        target.tvLowestPrice = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price, "field 'tvLowestPrice'", TextView.class);
        // Custom components are looked up the same way, so the layout must declare these exact
        // classes for the ids.
        target.dtMore = Utils.findRequiredViewAsType(source, R.id.dt_more, "field 'dtMore'", DrawableTextView.class);
        target.priceBarchart = Utils.findRequiredViewAsType(source, R.id.price_barchart, "field 'priceBarchart'", NoItemBarChartView.class);
        target.provPriceLayout = Utils.findRequiredViewAsType(source, R.id.prov_price_layout, "field 'provPriceLayout'", LinearLayout.class);
        target.lookAllProvPrice = Utils.findRequiredViewAsType(source, R.id.look_all_prov_price, "field 'lookAllProvPrice'", FrameLayout.class);
        target.sellHistory = Utils.findRequiredViewAsType(source, R.id.sell_history, "field 'sellHistory'", NoScrollListView.class);
        target.sellHistoryLayout = Utils.findRequiredViewAsType(source, R.id.sell_history_layout, "field 'sellHistoryLayout'", LinearLayout.class);
        target.lookMoreHistory = Utils.findRequiredViewAsType(source, R.id.look_more_history, "field 'lookMoreHistory'", RelativeLayout.class);
        // The numbered fields each take the view whose id has the same name. Adding a numbered row
        // means adding an id, a field, a line here and a matching reset in unbind.
        target.price1 = Utils.findRequiredViewAsType(source, R.id.price1, "field 'price1'", TextView.class);
        target.price2 = Utils.findRequiredViewAsType(source, R.id.price2, "field 'price2'", TextView.class);
        target.price3 = Utils.findRequiredViewAsType(source, R.id.price3, "field 'price3'", TextView.class);
        target.price4 = Utils.findRequiredViewAsType(source, R.id.price4, "field 'price4'", TextView.class);
        target.value1 = Utils.findRequiredViewAsType(source, R.id.value1, "field 'value1'", TextView.class);
        target.value2 = Utils.findRequiredViewAsType(source, R.id.value2, "field 'value2'", TextView.class);
        target.value3 = Utils.findRequiredViewAsType(source, R.id.value3, "field 'value3'", TextView.class);
        target.value4 = Utils.findRequiredViewAsType(source, R.id.value4, "field 'value4'", TextView.class);
        target.value5 = Utils.findRequiredViewAsType(source, R.id.value5, "field 'value5'", TextView.class);
        target.value6 = Utils.findRequiredViewAsType(source, R.id.value6, "field 'value6'", TextView.class);
        target.value7 = Utils.findRequiredViewAsType(source, R.id.value7, "field 'value7'", TextView.class);
        // key7 is the only key-style field bound here; it pairs with no other numbered key field
        // in this binding.
        target.key7 = Utils.findRequiredViewAsType(source, R.id.key7, "field 'key7'", TextView.class);
        target.llCarType = Utils.findRequiredViewAsType(source, R.id.ll_car_type, "field 'llCarType'", LinearLayout.class);
        target.work1 = Utils.findRequiredViewAsType(source, R.id.work1, "field 'work1'", TextView.class);
        target.work2 = Utils.findRequiredViewAsType(source, R.id.work2, "field 'work2'", TextView.class);
        target.work3 = Utils.findRequiredViewAsType(source, R.id.work3, "field 'work3'", TextView.class);
        target.sellFutureWalk = Utils.findRequiredViewAsType(source, R.id.sell_future_walk, "field 'sellFutureWalk'", SimpleTab.class);
        target.sellHistoryWalk = Utils.findRequiredViewAsType(source, R.id.sell_history_walk, "field 'sellHistoryWalk'", SimpleTab.class);
        target.sellChart = Utils.findRequiredViewAsType(source, R.id.sell_chart, "field 'sellChart'", NoItemLineChartView.class);
        target.sellPriceLayout = Utils.findRequiredViewAsType(source, R.id.sell_price_layout, "field 'sellPriceLayout'", LinearLayout.class);
        target.buyFutureWalk = Utils.findRequiredViewAsType(source, R.id.buy_future_walk, "field 'buyFutureWalk'", SimpleTab.class);
        target.buyHistoryWalk = Utils.findRequiredViewAsType(source, R.id.buy_history_walk, "field 'buyHistoryWalk'", SimpleTab.class);
        target.buyChart = Utils.findRequiredViewAsType(source, R.id.buy_chart, "field 'buyChart'", NoItemLineChartView.class);
        target.buyPriceLayout = Utils.findRequiredViewAsType(source, R.id.buy_price_layout, "field 'buyPriceLayout'", LinearLayout.class);
        target.stockChart = Utils.findRequiredViewAsType(source, R.id.stock_chart, "field 'stockChart'", NoItemLineChartView.class);
        target.seriesStock = Utils.findRequiredViewAsType(source, R.id.series_stock, "field 'seriesStock'", LinearLayout.class);
        // The id here is mile_warn_tip, which differs from the field name, so renaming either one
        // does not rename the other.
        target.mileWarnTipView = Utils.findRequiredViewAsType(source, R.id.mile_warn_tip, "field 'mileWarnTipView'", MileWarnTipView.class);
    }

    /**
     * Releases every view reference taken by the constructor. The fragment then holds no views,
     * which lets its destroyed view hierarchy be collected.
     */
    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        AccuratePriceFragment target = this.target;
        // Guards against a second call, and against a call after the binding has already been
        // cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is cleared before the fields are reset, so any later call to unbind
        // throws at once.
        this.target = null;
        // Each field assigned in the constructor is reset here. A field added to the constructor
        // but not to this list would keep its view after unbind.
        target.tvModelName = null;
        target.tvRegion = null;
        target.tvRegTime = null;
        target.tvMile = null;
        target.tvPaifang = null;
        target.tvProductionDate = null;
        target.tvColor = null;
        target.tvUserCount = null;
        target.tvCarType = null;
        target.tvGuidePrice = null;
        target.rlNewCar = null;
        target.tvLowestPrice = null;
        target.dtMore = null;
        target.priceBarchart = null;
        target.provPriceLayout = null;
        target.lookAllProvPrice = null;
        target.sellHistory = null;
        target.sellHistoryLayout = null;
        target.lookMoreHistory = null;
        target.price1 = null;
        target.price2 = null;
        target.price3 = null;
        target.price4 = null;
        target.value1 = null;
        target.value2 = null;
        target.value3 = null;
        target.value4 = null;
        target.value5 = null;
        target.value6 = null;
        target.value7 = null;
        target.key7 = null;
        target.llCarType = null;
        target.work1 = null;
        target.work2 = null;
        target.work3 = null;
        target.sellFutureWalk = null;
        target.sellHistoryWalk = null;
        target.sellChart = null;
        target.sellPriceLayout = null;
        target.buyFutureWalk = null;
        target.buyHistoryWalk = null;
        target.buyChart = null;
        target.buyPriceLayout = null;
        target.stockChart = null;
        target.seriesStock = null;
        target.mileWarnTipView = null;
    }
}
