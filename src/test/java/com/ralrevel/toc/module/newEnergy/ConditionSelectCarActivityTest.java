/*
 * Checks the new-energy series listing, using the TradeScreens helpers open, next, waitFor and
 * app. The screen is reached either directly with brand extras or from NaviActivity's buy tab.
 * There, newEnergyTab shows CarFragment and pages its ViewPager to index 2, and after each button
 * tap next(navi) builds the screen that was started. Results are read from the RefreshLayout's
 * list or its no-data state. typePrice fills the price pop-up, and the last test shows a SortPopup
 * directly. The only series the tests find is 汉, priced 25.98万.
 */
package com.ralrevel.toc.module.newEnergy;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.privetor.data.TwoInfo;
import com.privetor.data.newEnergy.NewEnergyListInfo;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.refresh.RefreshLayout;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A hot brand tapped on the new-energy tab lists that brand's new-energy series; the price and endurance filters keep their range. */
@RunWith(AppTestRunner.class)
public class ConditionSelectCarActivityTest {

    @Test
    public void aHotBrandListsItsNewEnergySeries() {
        // Brand "5" must list exactly one series, with its name, price range and fuel type.
        ConditionSelectCarActivity page = open(ConditionSelectCarActivity.class,
                new Intent(app(), ConditionSelectCarActivity.class).putExtra("brand_id", "5").putExtra("brand_name", "比亚迪"));
        RefreshLayout list = page.findViewById(R.id.rl_list);
        // The list is empty until loading completes, so the test waits before reading its size.
        waitFor(() -> list.getList() != null && !list.getList().isEmpty());
        assertEquals(1, list.getList().size());
        NewEnergyListInfo.ListsInfo series = (NewEnergyListInfo.ListsInfo) list.getList().get(0);
        assertEquals("汉", series.getSeriesName());
        // Both ends of the range are equal, so the series has the single price 25.98万.
        assertEquals("25.98-25.98万", series.getPriceRange());
        assertEquals("纯电动", series.getFuelAndEndurance());
    }

    /** A price button of the buy tab's new-energy tab lists only the series priced in its range. */
    @Test
    public void aPriceButtonListsOnlyTheSeriesInItsRange() {
        NaviActivity navi = open(NaviActivity.class, new Intent(app(), NaviActivity.class));
        View buy = newEnergyTab(navi);
        // The same tab view is reused for the second tap. Each tap starts its own
        // ConditionSelectCarActivity, and next(navi) returns the next one started.
        buy.findViewById(R.id.price_three).performClick();
        ConditionSelectCarActivity inRange = open(ConditionSelectCarActivity.class, next(navi));
        RefreshLayout list = inRange.findViewById(R.id.rl_list);
        waitFor(() -> list.getList() != null && !list.getList().isEmpty());
        assertEquals("汉", ((NewEnergyListInfo.ListsInfo) list.getList().get(0)).getSeriesName());

        // 汉 falls outside price_one's band, so this listing must reach its no-data state instead
        // of an empty list.
        buy.findViewById(R.id.price_one).performClick();
        ConditionSelectCarActivity below = open(ConditionSelectCarActivity.class, next(navi));
        RefreshLayout none = below.findViewById(R.id.rl_list);
        waitFor(none::isNoDataShown);
    }

    /** An endurance button of the new-energy tab lists only the series that go at least that far (汉: 480 km). */
    @Test
    public void anEnduranceButtonListsOnlyTheSeriesInItsRange() {
        NaviActivity navi = open(NaviActivity.class, new Intent(app(), NaviActivity.class));
        View buy = newEnergyTab(navi);
        // mile_three includes 汉's 480 km, while mile_four lists nothing. So mile_four's minimum
        // must lie above 480 km.
        buy.findViewById(R.id.mile_three).performClick();
        ConditionSelectCarActivity inRange = open(ConditionSelectCarActivity.class, next(navi));
        RefreshLayout list = inRange.findViewById(R.id.rl_list);
        waitFor(() -> list.getList() != null && !list.getList().isEmpty());
        assertEquals("汉", ((NewEnergyListInfo.ListsInfo) list.getList().get(0)).getSeriesName());

        buy.findViewById(R.id.mile_four).performClick();
        ConditionSelectCarActivity beyond = open(ConditionSelectCarActivity.class, next(navi));
        RefreshLayout none = beyond.findViewById(R.id.rl_list);
        waitFor(none::isNoDataShown);
    }

    /** More conditions opens the screen; a range typed into its price pop-up lists only the series in it. */
    @Test
    public void aTypedPriceRangeListsOnlyTheSeriesInIt() {
        NaviActivity navi = open(NaviActivity.class, new Intent(app(), NaviActivity.class));
        newEnergyTab(navi).findViewById(R.id.more_condition).performClick();
        ConditionSelectCarActivity page = open(ConditionSelectCarActivity.class, next(navi));
        RefreshLayout list = page.findViewById(R.id.rl_list);
        // Waiting for the unfiltered list first ensures that the later no-data state comes from
        // the typed range, not from a load still in progress.
        waitFor(() -> list.getList() != null && !list.getList().isEmpty());

        // 26 to 40 excludes 25.98, so nothing is listed. 20 to 26 includes it, so 汉 returns.
        typePrice(page, "26", "40");
        waitFor(list::isNoDataShown);
        typePrice(page, "20", "26");
        waitFor(() -> !list.getList().isEmpty());
        assertEquals("汉", ((NewEnergyListInfo.ListsInfo) list.getList().get(0)).getSeriesName());
    }

    /**
     * Tapping lin_price opens the pop-up, which is taken as the application's latest popup window.
     * tv_go applies the two typed bounds.
     */
    private static void typePrice(ConditionSelectCarActivity page, String min, String max) {
        page.findViewById(R.id.lin_price).performClick();
        View prices = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) prices.findViewById(R.id.ev_price1)).setText(min);
        ((EditText) prices.findViewById(R.id.ev_price2)).setText(max);
        prices.findViewById(R.id.tv_go).performClick();
    }

    /** The buy tab's new-energy page. */
    private static View newEnergyTab(NaviActivity navi) {
        // Waits until the fragment is added under its tag, because findFragmentByTag returns null
        // before then.
        navi.switchFragment("CarFragment");
        waitFor(() -> navi.getSupportFragmentManager().findFragmentByTag("CarFragment") != null);
        View buy = navi.getSupportFragmentManager().findFragmentByTag("CarFragment").getView();
        ((ViewPager) buy.findViewById(R.id.viewpager)).setCurrentItem(2);
        waitFor(() -> buy.findViewById(R.id.price_three) != null);
        return buy;
    }

    /** A sort pop-up shown before any entry was chosen lists its entries, none highlighted. */
    @Test
    public void aSortPopupShownBeforeAnyChoiceListsItsEntries() {
        ConditionSelectCarActivity page = open(ConditionSelectCarActivity.class, new Intent(app(), ConditionSelectCarActivity.class));
        // The selection callback is left empty because the test only inspects the listed entries.
        new SortPopup(page, Arrays.asList(new TwoInfo("默认排序", "default_sort"), new TwoInfo("价格最低", "price_asc"))) {
            @Override
            public void onSortSelected(TwoInfo sort) {
            }
        }.showPopup(new TextView(page), page.findViewById(R.id.lin_level));
        GridView entries = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_list);
        // Grid children are created only when the popup lays out, so the test waits until both
        // entries exist.
        waitFor(() -> entries.getChildCount() == 2);
        // Child 1 is the second entry passed in, 价格最低.
        assertEquals("价格最低", ((TextView) entries.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }
}
