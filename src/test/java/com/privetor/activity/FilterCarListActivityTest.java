/*
 * Opens the used-car list through the car_search_result route with different extras and reads its
 * visible rows as newline-separated text through rows(). The tests cover a brand filter, a sort
 * passed as a map, the sort and price popups, and two price picks in quick succession where the
 * later one must decide the list. pickPrice opens the price popup and clicks one range;
 * firstPriced returns the first line that contains 万, so the top priced car can be compared.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The used-car list (route car_search_result) shows the cars that meet its filter, in the order asked. */
@RunWith(AppTestRunner.class)
public class FilterCarListActivityTest {

    @Test
    public void aBrandFilterListsThatBrandsCarsOnly() {
        FilterCarListActivity list = open(FilterCarListActivity.class,
                route("car_search_result", "brandId", "1", "brandName", "大众"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        // The list loads asynchronously; 朗逸 showing means the brand's cars have arrived.
        waitFor(() -> rows(cars).contains("朗逸"));
        String shown = rows(cars);
        assertTrue(shown, shown.contains("帕萨特"));
        // Cars of other brands must be absent, so the brand id filters the list itself.
        assertFalse(shown, shown.contains("卡罗拉") || shown.contains("宝马"));
        View delete = cars.findViewById(R.id.favorite_delete);
        // A row's delete control starts at or past its parent's right edge, so it is off the
        // visible area until the row is swiped.
        assertTrue("a row's delete stays out of sight until swiped", delete.getLeft() >= ((View) delete.getParent()).getWidth());
    }

    @Test
    public void aPriceSortPutsTheDearestFirstAndSaysSo() {
        HashMap<String, String> sort = new HashMap<>();
        // The sort extra is a map of field to direction; priceSort desc is expected to set the
        // label to 价格最高 and put the 16.20万 car first.
        sort.put("priceSort", "desc");
        FilterCarListActivity list = open(FilterCarListActivity.class, route("car_search_result", "sort", sort));
        assertEquals("价格最高", ((TextView) list.findViewById(R.id.sort)).getText().toString());
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("宝马"));
        String first = firstPriced(cars);
        assertTrue(first, first.contains("16.20万"));
    }

    /** A tap on the sort label opens its options; the lowest price then comes first. */
    @Test
    public void theSortLabelOpensItsOptionsAndTheChoiceSortsTheList() {
        FilterCarListActivity list = open(FilterCarListActivity.class, route("car_search_result"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("宝马"));
        list.findViewById(R.id.lin_sort).performClick();
        PopupWindow options = shadowOf(app()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        // tv_sort3 is the lowest-price option; the label changes at once, while the list reloads,
        // which is why the check on 4.80万 waits.
        options.getContentView().findViewById(R.id.tv_sort3).performClick();
        assertEquals("价格最低", ((TextView) list.findViewById(R.id.sort)).getText().toString());
        waitFor(() -> firstPriced(cars).contains("4.80万"), () -> rows(cars));
    }

    /** A tap on the price label opens its ranges; 5-10万 lists only the cars in that range. */
    @Test
    public void thePriceLabelOpensItsRangesAndTheChoiceFiltersTheList() {
        FilterCarListActivity list = open(FilterCarListActivity.class, route("car_search_result"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("宝马"));
        list.findViewById(R.id.price).performClick();
        PopupWindow ranges = shadowOf(app()).getLatestPopupWindow();
        assertTrue(ranges.isShowing());
        ranges.getContentView().findViewById(R.id.rb_price4).performClick();
        waitFor(() -> rows(cars).contains("6.10万") && !rows(cars).contains("宝马"), () -> rows(cars));
        String shown = rows(cars);
        // With 5-10万 picked, 6.10万 and 8.60万 stay and 4.80万 and 11.20万 drop out.
        assertTrue(shown, shown.contains("8.60万") && !shown.contains("4.80万") && !shown.contains("11.20万"));
    }

    /** A second range picked while the first one's cars are still loading is the one listed. */
    @Test
    public void aPriceRangePickedWhileTheLastOneLoadsIsTheOneListed() {
        FilterCarListActivity list = open(FilterCarListActivity.class, route("car_search_result"));
        RecyclerView cars = list.findViewById(R.id.car_list);
        waitFor(() -> rows(cars).contains("宝马"));
        pickPrice(list, R.id.rb_price4);
        // The second pick is made without waiting for the first one's cars, so a late reply to
        // rb_price4 must not replace the rb_price5 list.
        pickPrice(list, R.id.rb_price5);
        // 11.20万 is in rb_price5's range and 6.10万 only in rb_price4's, so seeing the first and
        // not the second shows the later pick won.
        waitFor(() -> rows(cars).contains("11.20万") && !rows(cars).contains("6.10万"), () -> rows(cars));
    }

    /** Opens the price label's ranges and picks this one in them. */
    private static void pickPrice(FilterCarListActivity list, int range) {
        list.findViewById(R.id.price).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(range).performClick();
    }

    /** The first row of the list that shows a price. */
    private static String firstPriced(RecyclerView cars) {
        // Lines without 万, such as names, are skipped, so the first priced line is the first car's
        // price line.
        for (String row : rows(cars).split("\n")) {
            if (row.contains("万")) {
                return row;
            }
        }
        // With no priced line the result is the empty string, so callers' contains checks fail
        // instead of throwing on null.
        return "";
    }
}
