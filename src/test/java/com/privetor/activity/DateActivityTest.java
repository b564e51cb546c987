/*
 * Drives the registration-date picker with a year range of 2015 to 2020 passed as extras, and
 * checks the date string it sets as its result. The picker helper builds that intent and adds a
 * "from" extra only when one is given. The tests click rows of the list found by the cityList id
 * and read the result intent through the activity's Robolectric shadow.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The registration-date picker: the sell form takes a year, the other forms a year and a month. */
@RunWith(AppTestRunner.class)
public class DateActivityTest {

    private static DateActivity picker(String from) {
        Intent intent = new Intent(app(), DateActivity.class).putExtra("minRegYear", 2015).putExtra("maxRegYear", 2020);
        // A null "from" leaves the extra out entirely, which is the case of the forms other than
        // the sell form.
        return open(DateActivity.class, from == null ? intent : intent.putExtra("from", from));
    }

    @Test
    public void theSellFormGetsTheYearNewestFirst() {
        DateActivity page = picker("sellCar");
        ListView years = page.findViewById(R.id.cityList);
        assertEquals("2020年", years.getItemAtPosition(0));
        // The sell form lists years newest first, so position 1 of 2020..2015 is 2019; the result
        // carries the bare year, without the 年 shown in the row.
        years.performItemClick(null, 1, 1);
        assertEquals("2019", shadowOf(page).getResultIntent().getStringExtra("date"));
    }

    @Test
    public void otherFormsPickAMonthAfterTheYear() {
        DateActivity page = picker(null);
        ListView years = page.findViewById(R.id.cityList);
        assertEquals("2015年", years.getItemAtPosition(0));
        // Without "from" the years run oldest first, so position 4 is 2015 + 4 = 2019, and the
        // pick opens a popup of months instead of setting a result.
        years.performItemClick(null, 4, 4);
        ListView months = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.cityList);
        // Position 2 is the third month, so the result is "2019-03", with the month written as two
        // digits.
        months.performItemClick(null, 2, 2);
        assertEquals("2019-03", shadowOf(page).getResultIntent().getStringExtra("date"));
    }
}
