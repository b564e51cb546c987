/*
 * Opens the oil-price screen through the generic common_router route, which names the activity
 * class in its Android parameter, and checks the prices it lists for a province. The default
 * province's four fuel prices load first. Choosing a province through GetProvActivity reloads the
 * same adapter. A province with no prices empties the adapter and shows a toast with the server's
 * message.
 */
package com.privetor.activity;

import static com.ralrevel.toc.application.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.privetor.adapter.OilPriceAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Today's oil price of a province, opened through the app's generic route. */
@RunWith(AppTestRunner.class)
public class OilPriceActivityTest {

    private OilPriceActivity open() {
        return ValuationPages.openRoute("common_router?Android=" + OilPriceActivity.class.getName(), OilPriceActivity.class);
    }

    @Test
    public void showsTheDefaultProvinceThenThePickedOne() {
        OilPriceActivity page = open();
        ListView list = page.findViewById(R.id.lv_prices);
        OilPriceAdapter prices = (OilPriceAdapter) list.getAdapter();
        // Four fuel rows are expected for the default province.
        waitFor(() -> prices.getCount() == 4);
        assertEquals("江苏今日油价", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("7.52", prices.getValueAt(1)); // 92# (sorted after 0#)

        page.findViewById(R.id.ll_prov).performClick();
        Intent pick = ValuationPages.next(GetProvActivity.class);
        // receiveResult pairs the answer with the intent that was started, so the screen receives
        // it under the request code it used.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("prov", "北京"));
        // The old list also has four rows, so the wait also needs the new 92# value before it can
        // tell the reload has finished.
        waitFor(() -> prices.getCount() == 4 && "7.58".equals(prices.getValueAt(1)));
        assertEquals("北京", ((TextView) page.findViewById(R.id.tv_prov)).getText().toString());
    }

    @Test
    public void aProvinceWithoutPricesShowsTheServersMessageAndAnEmptyList() {
        OilPriceActivity page = open();
        OilPriceAdapter prices = (OilPriceAdapter) ((ListView) page.findViewById(R.id.lv_prices)).getAdapter();
        waitFor(() -> prices.getCount() == 4);
        page.findViewById(R.id.ll_prov).performClick();
        Intent pick = ValuationPages.next(GetProvActivity.class);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("prov", "西藏"));
        // The toast is awaited first; by the time it shows, the adapter has already been cleared.
        waitFor(() -> "暂无西藏的油价".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prices.getCount() == 0);
    }
}
