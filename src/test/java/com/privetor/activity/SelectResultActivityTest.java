/*
 * Opens the select-car result route with a "ds" extra of 6 and waits until the series list has
 * rows. It checks the first row's visible texts for a series name and its guide-price range.
 * Clicking that row must start SimpleWebViewActivity, with a url asking for the floor prices of
 * series 101.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The select-car wizard's result (route select_car_result) lists the series with their guide prices; one opens its floor prices. */
@RunWith(AppTestRunner.class)
public class SelectResultActivityTest {

    @Test
    public void theSeriesAreListedWithGuidePricesAndOpenTheirFloorPrices() {
        SelectResultActivity page = open(SelectResultActivity.class, route("select_car_result", "ds", 6));
        ListView list = page.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row view is built straight from the adapter, so texts() can read it without a layout
        // pass. The same view is then passed to performItemClick.
        android.view.View row = list.getAdapter().getView(0, null, list);
        String first = texts(row);
        assertTrue(first, first.contains("朗逸") && first.contains("12.09-12.49万"));

        list.performItemClick(row, 0, 0);
        Intent web = next(page);
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("newCarFloorPrice?series=101&"));
    }
}
