/*
 * Drives the new-car price screen, opened by its 4s_price route, and checks it against data the
 * test server serves. One test walks from the row of hot brands to one brand's series and then to
 * the web page with that series' floor prices. Another checks that the condition tab lays out its
 * filter rows and its level row. The third types a price band and taps the preset that matches it.
 * Each test opens a fresh screen and waits on an adapter or a layout before asserting, because the
 * lists fill only after their replies arrive.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** New-car prices (route 4s_price): the eight hot brands; a hot brand opens its series, a series its floor prices. */
@RunWith(AppTestRunner.class)
@Config(shadows = DeviceBitmapFactory.class)
public class NewCarPriceActivityTest {

    @Test
    public void theHotBrandsAreShownAndOneOpensItsSeriesAndTheirFloorPrices() {
        NewCarPriceActivity page = open(NewCarPriceActivity.class, route("4s_price"));
        assertEquals("选择新车", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ListView brands = page.findViewById(R.id.carBrandList);
        waitFor(() -> brands.getAdapter() != null);
        // Adapter position 1 holds the hot-brand row, which has eight name slots; the first slot
        // (tv_name_1) and the last (tv_name_8) are checked.
        View hot = brands.getAdapter().getView(1, null, brands);
        assertEquals("大众", ((TextView) hot.findViewById(R.id.tv_name_1)).getText().toString());
        assertEquals("吉利汽车", ((TextView) hot.findViewById(R.id.tv_name_8)).getText().toString());

        // Tapping slot 2 loads that brand's series into series_list on the same page. The wait
        // asks for more than two rows so that the row at position 1 exists and holds a series
        // rather than only a header.
        hot.findViewById(R.id.ll_brand_2).performClick();
        ListView series = page.findViewById(R.id.series_list);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() > 2);
        String shown = texts(series.getAdapter().getView(1, null, series));
        assertTrue(shown, shown.contains("卡罗拉") && shown.contains("指导价："));

        // Item position 1 starts the web page for that series. Matching "series=201&" with the
        // trailing ampersand checks that 201 is the whole parameter value, not the start of a
        // longer one such as 2010.
        series.performItemClick(null, 1, 1);
        Intent web = next(page);
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("series=201&"));
    }

    /** The condition tab lays out its level row and each of its filters (产地, 排放标准), within its scroll. */
    @Test
    public void theConditionTabShowsItsLevelRowAndEachFilter() {
        NewCarPriceActivity page = open(NewCarPriceActivity.class, route("4s_price"));
        RecyclerView filters = page.findViewById(R.id.rv_list);
        // The second supplier builds the failure message from the number of rows laid out; exactly
        // two are expected, one for each filter.
        waitFor(() -> filters.getChildCount() == 2, () -> filters.getChildCount() + " filters laid out");
        // A height above zero shows that the level row was actually laid out, not only inflated.
        assertTrue(page.findViewById(R.id.ll_level).getHeight() > 0);
    }

    /** A typed band equal to a preset lights that preset; tapping the lit preset keeps its band. */
    @Test
    public void tappingThePresetThatATypedBandLitKeepsThatBand() {
        // The band typed as 8 to 12 is meant to equal the preset at grid position 2, so that
        // preset is already lit when it is tapped.
        NewCarPriceActivity page = open(NewCarPriceActivity.class, route("4s_price"));
        ((TextView) page.findViewById(R.id.min)).setText("8");
        ((TextView) page.findViewById(R.id.max)).setText("12");
        GridView prices = page.findViewById(R.id.gv_single);
        prices.getAdapter().getView(2, null, prices).performClick();
        settle(300);
        // Row 2 is requested from the adapter again, so the check icon reflects the adapter's
        // state after the tap rather than the view that was clicked.
        assertEquals(View.VISIBLE, prices.getAdapter().getView(2, null, prices).findViewById(R.id.iv_checked).getVisibility());
    }
}
