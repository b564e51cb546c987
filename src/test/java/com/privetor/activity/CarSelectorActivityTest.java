package com.privetor.activity;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.privetor.data.BrandInfo;
import com.privetor.data.SeriesInfo;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The brand-series picker, as the sell form opens it (series level): a brand, then a series, is the pick. */
@RunWith(AppTestRunner.class)
public class CarSelectorActivityTest {

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BrandInfo && name.equals(((BrandInfo) item).getName())
                    || item instanceof SeriesInfo && name.equals(((SeriesInfo) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aBrandThenASeriesIsThePick() {
        CarSelectorActivity picker = open(CarSelectorActivity.class, new Intent(app(), CarSelectorActivity.class)
                .putExtra("category", "default").putExtra("carSelectLevel", 2));
        pickLavida(picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent pick = shadowOf(picker).getResultIntent();
        assertEquals(1, pick.getIntExtra("brandId", 0));
        assertEquals(101, pick.getIntExtra("seriesId", 0));
        assertEquals("朗逸", pick.getStringExtra("series_name"));
    }

    /** From the subscription form the picker opens a second time, its history row holding the series picked the first time. */
    @Test
    public void theSubscriptionFormOpensThePickerTwiceWithItsHistory() {
        NewBookCarActivity form = open(NewBookCarActivity.class, new Intent(app(), NewBookCarActivity.class)
                .putExtra("bookCarActivityType", 2).putExtra("intoBookFlag", "mineInto"));
        form.findViewById(R.id.lin_car).performClick();
        Intent first = Screens.next(CarSelectorActivity.class);
        CarSelectorActivity picker = open(CarSelectorActivity.class, first);
        pickLavida(picker);
        shadowOf(form).receiveResult(first, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        form.findViewById(R.id.lin_car).performClick();
        CarSelectorActivity again = open(CarSelectorActivity.class, Screens.next(CarSelectorActivity.class));
        ListView brands2 = again.findViewById(R.id.carBrandList);
        waitFor(() -> Screens.listed(brands2, "朗逸"));
    }

    /** Taps 大众 in the brand list, then 朗逸 in its series, and waits for the picker to close. */
    private static void pickLavida(CarSelectorActivity picker) {
        ListView brands = picker.findViewById(R.id.carBrandList);
        waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() > 1);
        position(brands, "奥迪"); // the first brand by initial, next to the "no limit" entry the picker leaves out
        int vw = position(brands, "大众");
        brands.performItemClick(null, vw, vw);

        ListView series = picker.findViewById(R.id.carSerieslist);
        waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() > 1);
        int lavida = position(series, "朗逸");
        series.performItemClick(null, lavida, lavida);
        waitFor(picker::isFinishing);
    }
}
