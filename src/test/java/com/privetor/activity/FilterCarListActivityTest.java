package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J15: the used-car list (route car_search_result) shows the cars that meet its filter, in the order asked. */
@RunWith(AppTestRunner.class)
public class FilterCarListActivityTest {

    @Test
    public void aBrandFilterListsThatBrandsCarsOnly() {
        FilterCarListActivity list = open(FilterCarListActivity.class,
                route("car_search_result", "brandId", "1", "brandName", "大众"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("朗逸"));
        String shown = rows(cars);
        assertTrue(shown, shown.contains("帕萨特"));
        assertFalse(shown, shown.contains("卡罗拉") || shown.contains("宝马"));
    }

    @Test
    public void aPriceSortPutsTheDearestFirstAndSaysSo() {
        HashMap<String, String> sort = new HashMap<>();
        sort.put("priceSort", "desc");
        FilterCarListActivity list = open(FilterCarListActivity.class, route("car_search_result", "sort", sort));
        assertEquals("价格最高", ((TextView) list.findViewById(R.id.sort)).getText().toString());
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("宝马"));
        String[] rows = rows(cars).split("\n");
        String first = null;
        for (String row : rows) {
            if (first == null && row.contains("万")) {
                first = row;
            }
        }
        assertTrue(first, first.contains("16.20万"));
    }
}
