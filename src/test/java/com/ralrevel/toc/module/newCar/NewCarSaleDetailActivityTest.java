package com.ralrevel.toc.module.newCar;

import static com.privetor.activity.TradeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.privetor.activity.R;
import com.privetor.activity.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A new car for sale (route newCarDetail) shows its model, its price, the guide price, its colour and offers of a like price. */
@RunWith(AppTestRunner.class)
public class NewCarSaleDetailActivityTest {

    @Test
    public void theOfferShowsModelPriceAndGuidePrice() {
        Intent intent = route("newCarDetail", "car_id", "2001");
        assertEquals(NewCarSaleDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewCarSaleDetailActivity page = open(NewCarSaleDetailActivity.class, intent);
        waitFor(() -> texts(page).contains("2021款"));
        String shown = texts(page);
        assertTrue(shown, shown.contains("大众 朗逸 2021款 1.5L 自动风尚版") && shown.contains("10.99") && shown.contains("12.49"));
        // Its colour, and below it the offers of a like price.
        assertEquals("白色", ((TextView) page.findViewById(R.id.tv_general_color)).getText().toString());
        RecyclerView recommended = page.findViewById(R.id.car_sourse_list);
        waitFor(() -> rows(recommended).contains("卡罗拉"), () -> rows(recommended));
    }

    /** An offer below its guide price shows the drop beside its price with the drop icon, at the icon's own size. */
    @Test
    public void anOfferBelowItsGuidePriceShowsItsDropIcon() {
        NewCarListActivity page = open(NewCarListActivity.class, route("lowest_price_new_car"));
        waitFor(() -> texts(page).contains("降1.5万"), () -> texts(page));
        TextView drop = withText(page.getWindow().getDecorView(), "降1.5万");
        android.graphics.drawable.Drawable icon = drop.getCompoundDrawables()[0];
        assertTrue(icon != null && icon.getBounds().width() > 0 && icon.getBounds().height() > 0);
    }

    private static TextView withText(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The lowest-price new-car list (route lowest_price_new_car), with no series chosen, shows every offer with its guide price; its filter screen returns the price band picked. */
    @Test
    public void theLowestPriceListShowsEachOfferWithItsGuidePrice() {
        NewCarListActivity page = open(NewCarListActivity.class, route("lowest_price_new_car"));
        waitFor(() -> texts(page).contains("朗逸"), () -> texts(page));
        String shown = texts(page);
        assertTrue(shown, shown.contains("10.99万") && shown.contains("指导价12.49万") && shown.contains("卡罗拉"));

        // Its filter screen offers the price bands; the one picked comes back to the list.
        page.findViewById(R.id.cv_filter).performClick();
        NewCarFilterActivity filter = open(NewCarFilterActivity.class, com.privetor.activity.Screens.next(NewCarFilterActivity.class));
        RecyclerView filters = filter.findViewById(R.id.rv_car_filter);
        waitFor(() -> rows(filters).contains("价格(万)"), () -> texts(filter));
        RecyclerView bands = row(filters, 0).findViewById(R.id.rv_filter_tag_list);
        int band = 0;
        while (!texts(row(bands, band)).contains("10-15万")) {
            band++;
        }
        row(bands, band).findViewById(R.id.tv_content).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        filter.findViewById(R.id.tv_filter).performClick();
        assertEquals("10-15", org.robolectric.Shadows.shadowOf(filter).getResultIntent().getStringExtra("price"));
    }
}
