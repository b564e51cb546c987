/*
 * Opens the comparison page for two cars passed both as ids and as CarInfo objects, waits for the
 * parameter table, and reads it through the expandable adapter. One test checks the first price
 * row; the other checks that the differences toggle drops the parameters both cars share. open,
 * app, texts and waitFor come from TradeScreens.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import com.privetor.data.CarInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Comparing two saved cars side by side (the favourites page opens the comparison with their ids). */
@RunWith(AppTestRunner.class)
public class CarInfoCmpActivityTest {

    /**
     * Only id and title are set here, so the prices and other values the table shows come from
     * elsewhere.
     */
    private static CarInfo car(String id, String title) {
        CarInfo car = new CarInfo();
        car.setCarID(id);
        car.setTitle(title);
        return car;
    }

    private static CarInfoCmpActivity compare() {
        // Wrapped in ArrayList, and the cast below picks the Serializable overload of putExtra.
        ArrayList<CarInfo> cars = new ArrayList<>(Arrays.asList(car("1001", "大众 朗逸"), car("1002", "宝马 宝马3系")));
        return open(CarInfoCmpActivity.class, new Intent(app(), CarInfoCmpActivity.class)
                .putExtra("ids", new ArrayList<>(Arrays.asList("1001", "1002"))).putExtra("carInfos", (Serializable) cars));
    }

    /** The parameter names of a category, as the table lists them. */
    private static String params(ExpandableListView rows, int group) {
        StringBuilder sb = new StringBuilder();
        ExpandableListAdapter table = rows.getExpandableListAdapter();
        for (int i = 0; i < table.getChildrenCount(group); i++) {
            // Row text is split on newlines: the first line is the parameter name and the rest are
            // the cars' values, as in "售价(万)\n4.9\n16.2". Each name is followed by a comma.
            sb.append(texts(table.getChildView(group, i, false, null, rows)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    @Test
    public void askingForDifferencesLeavesOutWhatTheCarsShare() {
        CarInfoCmpActivity page = compare();
        ExpandableListView rows = page.findViewById(R.id.lv_infos);
        waitFor(() -> rows.getExpandableListAdapter() != null);
        // Before filtering, group 1 lists 变速箱, a parameter the cars share.
        assertTrue(params(rows, 1), params(rows, 1).contains("变速箱"));
        // After the toggle, group 1 keeps only the rows where the two cars differ, two of them
        // here.
        page.findViewById(R.id.tv_different_vertical).performClick();
        // The table is read again on each poll, since the toggle can rebuild the rows after the
        // click.
        waitFor(() -> !params(rows, 1).contains("变速箱"));
        // The trailing comma comes from params.
        assertEquals("车身颜色,车源类型,", params(rows, 1));
    }

    @Test
    public void twoCarsAreComparedParameterByParameter() {
        CarInfoCmpActivity page = compare();
        ExpandableListView rows = page.findViewById(R.id.lv_infos);
        waitFor(() -> rows.getExpandableListAdapter() != null);
        ExpandableListAdapter table = rows.getExpandableListAdapter();
        // The category header shows the first group's name.
        assertEquals("基本信息", ((android.widget.TextView) page.findViewById(R.id.tv_cat)).getText().toString());
        String price = texts(table.getChildView(0, 0, false, null, rows));
        // startsWith lets any later columns pass; the values follow the order the cars were
        // passed, 1001 first.
        assertTrue(price, price.startsWith("售价(万)\n4.9\n16.2"));
    }
}
