/*
 * Drives the city picker opened through the city_selector route: it finds 广东 among the province
 * list's items by comparing ProvinceInfo names, clicks it, then builds each city row from the
 * adapter and clicks the layout inside the row showing 广州. The activity is expected to finish with
 * RESULT_OK and the city name as the cityName extra.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.privetor.data.ProvinceInfo;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The city picker (route city_selector): a province opens its cities, and the city tapped is handed back. */
@RunWith(AppTestRunner.class)
public class GetAllCityActivityTest {

    @Test
    public void aProvinceThenACityIsThePick() {
        GetAllCityActivity picker = open(GetAllCityActivity.class, route("city_selector"));
        ListView provinces = picker.findViewById(R.id.prov_list);
        // Only ProvinceInfo items are compared, and the last one named 广东 gives the index that is
        // clicked.
        int guangdong = -1;
        for (int i = 0; i < provinces.getAdapter().getCount(); i++) {
            Object item = provinces.getAdapter().getItem(i);
            if (item instanceof ProvinceInfo && "广东".equals(((ProvinceInfo) item).getProvinceName())) {
                guangdong = i;
            }
        }
        // The item click uses the found index as both position and id.
        provinces.performItemClick(null, guangdong, guangdong);

        // The cities appear in a second list on the same activity after the province click.
        ListView cities = picker.findViewById(R.id.listView);
        ListAdapter adapter = cities.getAdapter();
        View guangzhou = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, cities);
            if (texts(row).contains("广州")) {
                guangzhou = row;
            }
        }
        // The click goes to the layout view inside the row, not through performItemClick on the
        // list.
        guangzhou.findViewById(R.id.layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("广州", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
    }
}
