/*
 * Tests the residual-value page and two ranking pages against stub data, each opened by route
 * through ValuationPages. The first test checks the top listed series and that tapping it opens a
 * web report carrying that series in its JSON. The second checks that starting with no series
 * shows a toast and opens nothing. The third checks the sales rank's brand and series pages and
 * the filter a brand opens, then the residual rank for one car class. row reads one text out of a
 * list row by asking the adapter for a freshly bound view.
 */
package com.ralrevel.toc.module.keepValue;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.AppTestRunner;
import com.privetor.activity.FilterCarListActivity;
import com.privetor.activity.PriceMaintenanceRankActivity;
import com.privetor.activity.SellRankActivity;
import com.privetor.data.SubscribeInfo;
import com.privetor.activity.ValuationPages;
import com.privetor.activity.R;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The residual-value page lists the best-keeping series and opens a series' report; the rankings. */
@RunWith(AppTestRunner.class)
public class KeepValueActivityTest {

    private static KeepValueActivity open() {
        return ValuationPages.openRoute("query_residual_rate", KeepValueActivity.class);
    }

    @Test
    public void hotSeriesAreListedAndOneOpensItsResidualReport() {
        KeepValueActivity page = open();
        RecyclerView list = page.findViewById(R.id.rl_other);
        // Waits for both an adapter and at least one laid-out row, since getChildAt(0) below needs
        // a bound row.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_series);
        assertEquals("宝马3系", first.getText().toString()); // fewest complaints keeps most

        // Tapping the row opens the report web page, with the series passed inside a JSON string
        // extra.
        list.getChildAt(0).performClick();
        Intent report = ValuationPages.next(SimpleWebViewActivity.class);
        assertTrue(report.getStringExtra("url").endsWith("/h5pages/H5pages/securityRateReport"));
        assertTrue(report.getStringExtra("jsonString").contains("\"series_name\":\"宝马3系\""));
    }

    @Test
    public void startingWithoutASeriesAsksForOne() {
        KeepValueActivity page = open();
        page.findViewById(R.id.tv_start).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请选择品牌车系", ShadowToast.getTextOfLatestToast());
        // started returns null when no web page was launched, so the missing series also keeps the
        // report from opening.
        assertEquals(null, ValuationPages.started(SimpleWebViewActivity.class));
    }

    private static String row(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter build and bind a new row, so rows that
        // were never laid out can still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The rankings that server links open through the common route: a province's best sellers and the best keepers. */
    @Test
    public void theSalesRankListsTheProvincesBrandsAndSeriesAndTheResidualRankTheLevelsSeries() {
        SellRankActivity sales = ValuationPages.openRoute("common_router?Android=" + SellRankActivity.class.getName(), SellRankActivity.class);
        ViewGroup pages = sales.findViewById(R.id.viewpager);
        // Waits for both pager pages and for data in the series page before the brand page is
        // read.
        waitFor(() -> pages.getChildCount() == 2 && ((ListView) pages.getChildAt(1)).getAdapter().getCount() > 0);
        ListView brands = (ListView) pages.getChildAt(0);
        assertEquals(4, brands.getAdapter().getCount()); // 江苏 by default
        assertEquals("大众", row(brands, 0, R.id.tv_series_name)); // 朗逸 and 帕萨特 together
        assertEquals("朗逸", row((ListView) pages.getChildAt(1), 0, R.id.tv_series_name));
        // Position 1 is the second brand, and its click opens the car list filtered by that brand.
        brands.performItemClick(null, 1, 1);
        SubscribeInfo filter = (SubscribeInfo) ValuationPages.next(FilterCarListActivity.class).getSerializableExtra("subscribeInfo");
        assertEquals("丰田", filter.getBrandName());

        PriceMaintenanceRankActivity keepers = ValuationPages.openRoute("common_router?Android=" + PriceMaintenanceRankActivity.class.getName()
                + "&car_type=" + Uri.encode("中型车"), PriceMaintenanceRankActivity.class);
        ListView series = keepers.findViewById(R.id.listview);
        waitFor(() -> series.getAdapter().getCount() > 0);
        assertEquals(4, series.getAdapter().getCount());
        // The fourth row's text5 column ends with a percent sign, so the rate is shown as a
        // percentage.
        assertTrue(row(series, 3, R.id.text5).endsWith("%"));
    }
}
