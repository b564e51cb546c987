/*
 * Adds two cars to the comparison from their detail pages and finds the picker intent among those
 * the second detail page started. It opens the picker from that intent and checks that both cars
 * are listed, the later one first, with a percentage figure.
 */
package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Cars added to the comparison from their detail pages; the second one opens the comparison picker with both. */
@RunWith(AppTestRunner.class)
public class CarInfoCmpSelectActivityTest {

    /**
     * Waits until the detail page shows the car's name so the compare tap acts on a loaded car,
     * then idles the main looper to run what the tap posted.
     */
    private static CarDetailActivity addToComparison(String id, String name) {
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent(app(), CarDetailActivity.class).putExtra("id", id));
        waitFor(() -> texts(detail).contains(name));
        detail.findViewById(R.id.compare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void theSecondCarAddedOpensThePickerWithBoth() {
        addToComparison("1001", "朗逸");
        CarDetailActivity second = addToComparison("1003", "卡罗拉");
        Intent[] picker = new Intent[1];
        // Drains every intent the second page started and keeps the last one aimed at the picker;
        // the loop ends when next gives null.
        for (Intent i = next(second); i != null; i = next(second)) {
            picker[0] = CarInfoCmpSelectActivity.class.getName().equals(i.getComponent().getClassName()) ? i : picker[0];
        }
        assertTrue(picker[0] != null);

        CarInfoCmpSelectActivity select = open(CarInfoCmpSelectActivity.class, picker[0]);
        RecyclerView cars = select.findViewById(R.id.car_list);
        // The second supplier prints the screen's text if the wait times out.
        waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 2, () -> texts(select));
        String shown = rows(cars);
        // The car added second comes before the first, and indexOf >= 0 makes sure it is listed at
        // all.
        assertTrue(shown, shown.indexOf("卡罗拉") < shown.indexOf("朗逸") && shown.indexOf("卡罗拉") >= 0);
        assertEquals(2, cars.getAdapter().getItemCount());
        // The value-for-money as a percent the list reads from a fraction, e.g. "96%".
        assertTrue(shown, java.util.regex.Pattern.compile("(^|\\s)\\d{2,3}%").matcher(shown).find());
    }
}
